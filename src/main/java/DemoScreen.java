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
	private static DemoImage demoImage;
	private static String[] messageLines;
	public static Menu menu;
	public static Form form;
	public static int demoFlag;
	private static String[] titleLines;

	private static void buildMenu()
	{
		String[] options = new String[] { GameCore.texts[161], GameCore.texts[231], GameCore.texts[232], GameCore.texts[162] };
		menu = new Menu( Bootstrap.app.core );
		String[] labels = new String[4];
		for( int index = 0; index < 4; index++ )
		{
			StringBuffer buffer = new StringBuffer();
			// Labels are single letters counting up from code 65, one for each of the four
			// options.
			buffer.append( (char)(65 + index) );
			labels[index] = buffer.toString();
		}
		menu.setup( GameCore.texts[119], labels, options, true, 0, GameCore.strings );
		for( int index = 0; index < options.length; index++ )
		{
			menu.items[index].style = 1;
		}
		menu.setHeader( Strings.title, Bootstrap.app.core );
		menu.setFlag( (byte)0, true );
		menu.setFlag( (byte)1, true );
		menu.scroll = 0;
		// The form is sized from the menu panel height plus one line and a 2-pixel gap, and the
		// menu is then placed 2 pixels below the form's bottom edge.
		int formHeight = menu.panel.height + menu.panel.lineHeight + 2;
		form = new Form( null, null, 0, formHeight, 0, (byte)1, 55, GameCore.strings );
		form.setMode( (byte)0 );
		form.add( null, GameCore.texts[230], 0 );
		menu.locked = true;
		menu.top = form.y + form.height + 2;
		GameCore.show( menu );
		GameCore.timer = 100;
		// The shown text is texts[122] followed by "save" and the platform slot id.
		GameCore.showText( new StringBuffer().append( GameCore.texts[122] ).append( "save" ).append( Platform.slotId() ).toString() );
		GameCore.resultCode = "-1";
		GameCore.setState( 0 );
	}

	public static void setMode( int mode )
	{
		DemoScreen.mode = mode;
		// Mode 1 only loads demoFlag from the stored setting and returns, so it loads no image,
		// text or menu. A non-numeric setting makes Integer.valueOf throw.
		if( DemoScreen.mode == 1 )
		{
			String setting = GameCore.readSetting( "ms-demoMode" );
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
			byte[] data = ResourceLoader.readBytes( "demo.png" );
			if( data != null )
			{
				demoImage = new DemoImage( data );
			}
		}
		GameCore.timer = 30;
		String text = null;
		if( DemoScreen.mode == 2 )
		{
			String line = new StringBuffer().append( GameCore.texts[145] ).append( "\n\n" ).toString();
			text = new StringBuffer().append( line ).append( GameCore.texts[246] ).toString();
		}
		else if( DemoScreen.mode == 3 || DemoScreen.mode == 4 )
		{
			String line = new StringBuffer().append( GameCore.texts[247] ).append( "\n\n" ).toString();
			text = new StringBuffer().append( line ).append( GameCore.texts[248] ).toString();
			buildMenu();
		}
		messageLines = GameCore.wrap( text, 120, 0 );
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
			return GameCore.texts[247];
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
		if( GameCore.isPressed( 64 ) )
		{
			if( mode == 2 )
			{
				clearCache( true );
				GameCore.timer = 100;
				GameCore.show( -1, Bootstrap.app.core.strings.title, GameCore.texts[193] );
			}
			else if( mode == 3 || mode == 4 )
			{
				// Only demoFlag 1 goes to the options menu. Any other value, including 0, opens
				// the demo link instead.
				if( demoFlag == 1 )
				{
					Bootstrap.app.core.strings.optionsMenu.setHeader( Strings.title, MenuOwner.current );
					Bootstrap.app.core.show( Bootstrap.app.core.strings.optionsMenu );
					GameCore.timer = 100;
				}
				else
				{
					openDemoUrl();
				}
			}
		}
		else if( GameCore.isPressed( 128 ) )
		{
			if( mode == 2 )
			{
				GameCore.back();
			}
			else if( mode == 3 || mode == 4 )
			{
				clearCache( true );
				Bootstrap.app.core.show( Bootstrap.app.core.strings.title );
				GameCore.timer = 100;
			}
		}
	}

	public static void paint( Graphics graphics )
	{
		if( Bootstrap.app.core.strings.panel == null )
		{
			graphics.setColor( 1249814 );
			graphics.fillRect( 0, 0, 128, 160 );
		}
		else
		{
			Bootstrap.app.core.strings.panel.draw( graphics, 0, 0 );
		}
		int offset = GameCore.metric( 3 );
		// Text starts below the image. For example, an image 40 high with metric(5) of 4 and
		// offset 2 gives y = 46.
		int y = (demoImage != null ? demoImage.height : 0) + GameCore.metric( 5 ) + offset;
		int spacing = TextRenderer.sizes[0];
		graphics.setColor( 0xffffff );
		if( titleLines == null )
		{
            titleLines = GameCore.wrap( GameCore.texts[183], 118, 0 );
		}
		// lineY starts one spacing above y so that the first increment puts the first title line
		// exactly at y. Message lines continue below the title.
		int lineY = y - spacing;
		for( int index = 0; index < titleLines.length; index++ )
		{
			lineY += spacing;
			// Anchor 17 is HCENTER|TOP, so each line is centred on x 64, the middle of the screen.
			TextRenderer.draw( 0, graphics, titleLines[index], 64, lineY, 17 );
		}
		if( messageLines != null )
		{
			for( int index = 0; index < messageLines.length; index++ )
			{
				lineY += spacing;
				TextRenderer.draw( 0, graphics, messageLines[index], 64, lineY, 17 );
			}
		}
		if( demoImage != null )
		{
			// Subtraction binds tighter than the shift, so this is (128 - width) / 2. For example,
			// width 100 gives x = 14.
			int x = 128 - demoImage.width >> 1;
			demoImage.draw( graphics, x, offset );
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
		// line height plus 1 above the bottom. swapKeys exchanges which text goes on which side.
		TextRenderer.draw( 0, graphics, GameCore.texts[!GameCore.swapKeys ? first : second], 1, 160 - TextRenderer.sizes[0] - 1, 20 );
		TextRenderer.draw( 0, graphics, GameCore.texts[!GameCore.swapKeys ? second : first], 127, 160 - TextRenderer.sizes[0] - 1, 24 );
	}

	public static void openDemoUrl()
	{
		String url = GameCore.readSetting( "ms-demoUrl" );
		try
		{
			NetworkLink.open( 0, url );
		}
		catch( Exception ignored )
		{
			// failure to open the link is ignored; the screen is left either way
		}
		GameCore.back();
	}
}
