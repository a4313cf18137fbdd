/*
 * Map point that counts as in range only inside the camera view, with 30 extra pixels allowed
 * below, and only while the shared blocker's status is not 8.
 */
package game;

public final class Target {

    public int x;
    public int y;
    public int span;
	
	public byte state = 0;
	
	/**
	 * Shared by all targets. Each new target scans Game.entities and keeps the last entity of type
	 * 202, leaving the old value if none is found.
	 */
	public static Entity blocker;
	
	public int timer = 0;

    static {
        new SyncList();
    }

    public Target(int x, int y) {
        this.x = x;
        this.y = y;
		
		for(int i = 0; i < Game.entities.size(); ++i)
		{
			Entity entity = (Entity) Game.entities.elementAt(i);
			
			if(entity.type == 202)
			{
				blocker = entity;
			}
		}
    }
	
	public final boolean isInRange()
	{
		if(this.x < Game.cameraX)
		{
			return false;
		}
		if(this.x > (Game.cameraX + Game.viewWidth))
		{
			return false;
		}
		if(this.y < Game.cameraY)
		{
			return false;
		}
		if(this.y > (Game.cameraY + Game.viewHeight + 30))
		{
			return false;
		}

		if(blocker != null && blocker.status == 8)
		{
			return false;
		}
		
		return true;
	}
}
