/**
 * Chooses a start cell on a 32-by-40 grid that avoids every cell recorded in cells, which holds
 * coordinate pairs with y at the even index and x at the odd index. init seeds one pair (x 16, y
 * 8), then calls placeStart, which draws from GameCore's random source, before resetting the
 * random state.
 */
public class FrameSequencer implements FrameListener
{
	private int flag;
	private int lastSeed;
	private int lastIndex;
	private int step;
	private GameCore cursor;
	private int cellCount;
	private int[] cells;
	private int stepCount;
	private int startX;
	private int startY;

	public FrameSequencer( GameCore cursor ) 
	{
		this.cursor = cursor;
		init();
	}

	private void init()
	{
		cells = new int[0xa00];
		cellCount = 2;
		cells[1] = 16;
		cells[0] = 8;
		lastIndex = -1;
		stepCount = 0;
		step = 8;
		flag = 0;
		placeStart();
		GameCore.resetRandom();
		lastSeed = -1;
	}

	// Picks a random start position on the 32x40 grid, advancing until it hits no occupied cell.
	private void placeStart()
	{
		int randX = GameCore.nextRandom( 32 );
		int randY = GameCore.nextRandom( 40 );
		int x = randX;
		int y = randY;
		int retry;
		do
		{
			retry = 0;
			int count = cellCount;
			while( 0 != count )
			{
				// The list is scanned from its end, so each pair yields x first, then y. The
				// seeded pair gives cx 16 and cy 8.
				int cx = cells[--count];
				int cy = cells[--count];
				if( x != cx )
					continue;
				if( y != cy )
					continue;
				if( ++x > 31 )
				{
					x = 0;
				}
				// Short-circuit: y advances only when x has wrapped back to the first random
				// column. For example, with randX 5, x runs 6..31, 0..5 before y moves down a row.
				if( x == randX && ++y > 39 )
				{
					y = 0;
				}
				retry = 1;
				break;
			}
		} 
		while( 0 != retry );
		startX = x;
		startY = y;
	}
}
