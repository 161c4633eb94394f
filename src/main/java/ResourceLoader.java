// holds grid, hitbox and layout tables read through an AssetLoader
public final class ResourceLoader
{
	public int grid[][];
	public int hitboxes[][][];
	public int layout[][];
	public AssetLoader loader;

	public ResourceLoader(AssetLoader loader)
	{
		this.loader = loader;
	}

	public final void unload()
	{
		grid = null;

		hitboxes = null;

		layout = null;
	}

	public final void loadLayout(String resName)
	{
		layout = loader.loadTable(resName);
	}
	
	public final void loadHitboxes(String resName)
	{
		int spriteData[][] = loader.loadTable(resName);
		int k = 0;

		hitboxes = new int[spriteData.length][][];

		for(int i = 0; i < hitboxes.length; i++)
		{
			// k restarts each row because it indexes within spriteData[i].
			k = 0;

			// first value of each row is the box count, followed by 4 values per box
			hitboxes[i] = new int[spriteData[i][k]][4];

			for(int j = 0; j < hitboxes[i].length; j++)
			{
				for(int l = 0; l < hitboxes[i][j].length; l++)
				{
					hitboxes[i][j][l] = spriteData[i][++k];
				}
			}
		}
	}

	public final void loadGrid(String resName)
	{
		grid = loader.loadTable(resName);
	}
}
