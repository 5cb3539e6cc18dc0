/*
 * Static state behind the demo screen, which draws a background, an optional image, wrapped title
 * and message text, and two soft-key labels on a 128x160 display. setMode picks what is shown,
 * handleKeys acts on the two soft keys for that mode, and paint renders the current state. Image
 * and message text stay cached until clearCache(true).
 */
import javax.microedition.lcdui.Graphics;

public class DemoScreen
{
	private static int mode;
	private static ImageFrame demoImage;
	private static String[] messageLines;
	public static DialogScreen menu;
	public static Banner form;
	public static int demoFlag;
	private static String[] titleLines;

	private static void buildMenu()
	{
		String[] options = new String[] { Utils.strings[161], Utils.strings[231], Utils.strings[232], Utils.strings[162] };
		menu = new DialogScreen( Utils.instance );
		String[] labels = new String[4];
		for( int index = 0; index < 4; index++ )
		{
			StringBuffer buffer = new StringBuffer();
			// Labels are single letters counting up from code 65, one for each of the four
			// options.
			buffer.append( (char)(65 + index) );
			labels[index] = buffer.toString();
		}
		menu.setMenu( Utils.strings[119], labels, options, true, 0, Utils.game );
		for( int index = 0; index < options.length; index++ )
		{
			menu.items[index].style = 1;
		}
		menu.setParent( Game.mainMenu, Utils.instance );
		menu.setSoftKey( (byte)0, true );
		menu.setSoftKey( (byte)1, true );
		menu.scrollOffset = 0;
		// The form is sized from the menu panel height plus one line and a 2-pixel gap, and the
		// menu is then placed 2 pixels below the form's bottom edge.
		int formHeight = menu.title.height + BitmapFont.lineHeight[0] + 2;
		form = new Banner( null, null, 0, formHeight, 0, (byte)1, 55, Utils.game );
		form.setState( (byte)0 );
		form.setText( null, Utils.strings[230], 0 );
		menu.navLocked = true;
		menu.showHint = true;
		menu.itemsTop = form.y + form.height + 2;
		Utils.show( menu );
		Utils.screenState = 100;
		// The save record is named strings[122] followed by "save" and the profile name.
		Utils.deleteRecord( new StringBuffer().append( Utils.strings[122] ).append( "save" ).append( Profiles.currentName() ).toString() );
		Utils.currentPack = "-1";
		Utils.writeSettings( 0 );
	}

	public static void setMode( int mode )
	{
		DemoScreen.mode = mode;
		// Mode 1 only loads demoFlag from the stored setting and returns, so it loads no image,
		// text or menu. A non-numeric setting makes Integer.valueOf throw.
		if( DemoScreen.mode == 1 )
		{
			String setting = Utils.getAppProperty( "ms-demoMode" );
			if( setting != null )
			{
				demoFlag = Integer.valueOf( setting );
			}
			return;
		}
		// The image is read only when none is cached, so repeated calls reuse it. If the data is
		// missing, it stays null and paint lays out text from the top offset.
		if( demoImage == null )
		{
			byte[] data = ResourceLoader.load( "demo.png" );
			if( data != null )
			{
				demoImage = new ImageFrame( data );
			}
		}
		Utils.screenState = 30;
		String text = null;
		if( DemoScreen.mode == 2 )
		{
			String line = new StringBuffer().append( Utils.strings[145] ).append( "\n\n" ).toString();
			text = new StringBuffer().append( line ).append( Utils.strings[246] ).toString();
		}
		else if( DemoScreen.mode == 3 || DemoScreen.mode == 4 )
		{
			String line = new StringBuffer().append( Utils.strings[247] ).append( "\n\n" ).toString();
			text = new StringBuffer().append( line ).append( Utils.strings[248] ).toString();
			buildMenu();
		}
		messageLines = Utils.wrapText( text, 120, 0 );
	}

	/**
	 * Passing false leaves both caches untouched.
	 */
	public static void clearCache( boolean clear )
	{
		if( clear )
		{
			demoImage = null;
			messageLines = null;
		}
	}

	public static boolean isDemoMode()
	{
		return demoFlag != 0;
	}

	public static Object getOption( int index )
	{
		switch( index )
		{
		case 0:
			return Utils.strings[247];
		default:
			return null;
		}
	}

	public static void onCommand( int command, String label )
	{
		switch( command )
		{
		case 0:
			openDemoUrl();
			break;
		default:
			break;
		}
	}

	public static void handleKeys()
	{
		if( Utils.isKeyPressed( 64 ) )
		{
			if( mode == 2 )
			{
				clearCache( true );
				Utils.screenState = 100;
				Utils.showProfiles( -1, Game.mainMenu, Utils.strings[193] );
			}
			else if( mode == 3 || mode == 4 )
			{
				// Only demoFlag 1 goes to the options menu. Any other value, including 0, opens
				// the demo link instead.
				if( demoFlag == 1 )
				{
					Game.demoDialog.setParent( Game.mainMenu, Utils.instance );
					Utils.show( Game.demoDialog );
					Utils.screenState = 100;
				}
				else
				{
					openDemoUrl();
				}
			}
		}
		else if( Utils.isKeyPressed( 128 ) )
		{
			if( mode == 2 )
			{
				Utils.screenState = 100;
			}
			else if( mode == 3 || mode == 4 )
			{
				clearCache( true );
				Utils.show( Game.mainMenu );
				Utils.screenState = 100;
			}
		}
	}

	public static void paint( Graphics graphics )
	{
		if( Utils.game.background == null )
		{
			graphics.setColor( 1249814 );
			graphics.fillRect( 0, 0, 128, 160 );
		}
		else
		{
			Utils.game.background.paint( graphics, 0, 0 );
		}
		int offset = Utils.scale( 3 );
		// Text starts below the image. For example, an image 40 high with scale(5) of 4 and
		// offset 2 gives y = 46.
		int y = (demoImage != null ? demoImage.height : 0) + Utils.scale( 5 ) + offset;
		int spacing = BitmapFont.lineHeight[0];
		graphics.setColor( 0xffffff );
		if( titleLines == null )
		{
            titleLines = Utils.wrapText( Utils.strings[183], 118, 0 );
		}
		// lineY starts one spacing above y so that the first increment puts the first title line
		// exactly at y. Message lines continue below the title.
		int lineY = y - spacing;
		for( int index = 0; index < titleLines.length; index++ )
		{
			lineY += spacing;
			// Anchor 17 is HCENTER|TOP, so each line is centred on x 64, the middle of the screen.
			BitmapFont.drawString( 0, graphics, titleLines[index], 64, lineY, 17 );
		}
		if( messageLines != null )
		{
			for( int index = 0; index < messageLines.length; index++ )
			{
				lineY += spacing;
				BitmapFont.drawString( 0, graphics, messageLines[index], 64, lineY, 17 );
			}
		}
		if( demoImage != null )
		{
			// Subtraction binds tighter than the shift, so this is (128 - width) / 2. For example,
			// width 100 gives x = 14.
			int x = 128 - demoImage.width >> 1;
			demoImage.paint( graphics, x, offset );
		}
		if( mode == 2 )
		{
			paintSoftKeys( graphics, 250, 252 );
		}
		else
		{
			paintSoftKeys( graphics, 249, 251 );
		}
	}

	private static void paintSoftKeys( Graphics graphics, int first, int second )
	{
		// Anchors 20 (TOP|LEFT) and 24 (TOP|RIGHT) pin the labels to the two bottom corners, one
		// line height plus 1 above the bottom. mirrorKeys exchanges which text goes on which side.
		BitmapFont.drawString( 0, graphics, Utils.strings[!Utils.mirrorKeys ? first : second], 1, 160 - BitmapFont.lineHeight[0] - 1, 20 );
		BitmapFont.drawString( 0, graphics, Utils.strings[!Utils.mirrorKeys ? second : first], 127, 160 - BitmapFont.lineHeight[0] - 1, 24 );
	}

	public static void openDemoUrl()
	{
		String url = Utils.getAppProperty( "ms-demoUrl" );
		try
		{
			GameCanvas.setOption( 0, url );
		}
		catch( Exception ignored )
		{
			// failure to open the link is ignored; the screen is left either way
		}
		Utils.screenState = 100;
	}
}
