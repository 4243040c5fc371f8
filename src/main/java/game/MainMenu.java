/*
 * Runs the menu screens and keeps the sound and vibration settings. The constructor reads these
 * two flags from the "TennisSettings" record store, or writes defaults there on first run.
 * showScreen loads the images and buttons each screen needs, sets currentScreen and calls the
 * canvas's onIdle. activateSelected turns menuIndex into a screen change, a game start or exit,
 * and releaseImages drops the menu buttons and some images before play resumes.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Menu screens: their buttons, images and the stored settings.
 */
public final class MainMenu
{
	TennisCanvas gameCanvas;
	/**
	 * Last screen passed to showScreen: 0 splash, 1 main menu, 3 help, 4 about, and 2, which has
	 * no case of its own.
	 */
	int currentScreen;
	int width;
	int height;
	Image logo;
	Image background;
	Image aboutLogo;
	/** MIDP font */
	Font font;
	/**
	 * Set once a game has been started; the main menu layout then includes the continue button.
	 */
	boolean compactMenu;
	/** Sound effects enabled */
	boolean soundEnabled;
	/** Vibration enabled */
	boolean vibrateEnabled;
	/** Continue game button */
	Button continueButton;
	/** Play button */
	Button playButton;
	/** Options button */
	Button optionButton;
	/** Help button */
	Button helpButton;
	/** About button */
	Button aboutButton;
	/** Exit button */
	Button exitButton;
	/** Enable sound option */
	Button soundOnButton;
	/** Disable sound option */
	Button soundOffButton;
	/** Enable vibration option */
	Button vibrateOnButton;
	/** Disable vibration option */
	Button vibrateOffButton;
	/** Help panel */
	Button helpPanel;
	/** Back to menu button */
	Button homeButton;
	Image optionTopImage;
	Image helpTopImage;
	Image helpTextImage;
	Image upArrowImage;
	Image downArrowImage;
	/** Selected menu item */
	int menuIndex = 1;
	/** Selected option */
	byte optionIndex;
	/**
	 * Opened only in the constructor and closed there before it returns.
	 */
	RecordStore settingsStore;

	public MainMenu(TennisCanvas canvas)
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// Defaults are set before the store is touched, so both stay true if reading fails.
		this.soundEnabled = true;
		this.vibrateEnabled = true;
		this.gameCanvas = canvas;
		width = canvas.screenWidth;
		height = canvas.screenHeight;

		try
		{
			this.settingsStore = RecordStore.openRecordStore("TennisSettings", true);

			// Record 1 holds two booleans, sound then vibration.
			if (this.settingsStore.getNumRecords() > 0)
			{
				byte[] buff = this.settingsStore.getRecord(1);
				ByteArrayInputStream in = new ByteArrayInputStream(buff);
				DataInputStream dis = new DataInputStream(in);

				this.soundEnabled = dis.readBoolean();
				this.vibrateEnabled = dis.readBoolean();
				dis.close();
			}
			else
			{
				// First run: the defaults are written as the first record so later runs take the
				// read branch.
				ByteArrayOutputStream out = new ByteArrayOutputStream(60);
				DataOutputStream dos = new DataOutputStream(out);

				this.soundEnabled = true;
				this.vibrateEnabled = true;
				dos.writeBoolean(this.soundEnabled);
				dos.writeBoolean(this.vibrateEnabled);
				dos.flush();
				dos.close();
				byte[] buff = out.toByteArray();
				dos.close();
				this.settingsStore.addRecord(buff, 0, buff.length);
			}
			this.settingsStore.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void loadImages()
	{
		try
		{
			logo = Image.createImage("/res/menu/logo.png");
			background = Image.createImage("/res/menu/splash.png");
			aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		currentScreen = 0;
	}

	/**
	 * Keeps logo and the top and arrow images. Because continueButton becomes null, the next
	 * showScreen(1) rebuilds every button.
	 */
	public final void releaseImages()
	{
		try
		{
			continueButton = null;
			playButton = null;
			optionButton = null;
			helpButton = null;
			aboutButton = null;
			exitButton = null;
			soundOnButton = null;
			soundOffButton = null;
			vibrateOnButton = null;
			vibrateOffButton = null;
			homeButton = null;
			background = null;
			helpTextImage = null;
			aboutLogo = null;
			helpPanel = null;
		}
		catch (Exception e)
		{
		}

		System.gc();
	}

	public final void showScreen(int screen)
	{
		switch (screen)
		{
			case 0:
				loadImages();
				break;
			case 1:

				if (background != null)
				{
					// Dropping the old background first lets its memory be reclaimed before the
					// next image is loaded.
					background = null;
				}

					if (background == null)
					{
						try
						{
							background = Image.createImage("/res/menu/menuBg.jpg");
						}
						catch (IOException e)
						{
						}
					}

					try
					{
						optionTopImage = Image.createImage("/res/menu/optiontop.png");
						helpTopImage = Image.createImage("/res/menu/helptop.png");
					}
					catch (IOException e)
					{
					}

				// Every button is built in one go, so continueButton alone tells whether they
				// exist.
				if (continueButton == null)
				{
					continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
					playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
					optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
					helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
					aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
					exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
					soundOnButton = new Button(254, 110, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
					soundOffButton = new Button(254, 110, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
					vibrateOnButton = new Button(239, 145, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
					vibrateOffButton = new Button(239, 145, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
					homeButton = new Button(width - 60, height - 30, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
				}

				// Buttons are centred on x=312 and stacked from y=57: compact spacing gives 57,
				// 88, 119, 150, 181, 212, and the other layout gives play 57 then 94, 131, 168,
				// 205.
				if (compactMenu)
				{
					continueButton.setPosition(312 - (continueButton.width >> 1), 57);
					playButton.setPosition(312 - (playButton.width >> 1), continueButton.posY + 31);
					optionButton.setPosition(312 - (optionButton.width >> 1), playButton.posY + 31);
					helpButton.setPosition(312 - (helpButton.width >> 1), optionButton.posY + 31);
					aboutButton.setPosition(312 - (aboutButton.width >> 1), helpButton.posY + 31);
					exitButton.setPosition(312 - (exitButton.width >> 1), aboutButton.posY + 31);
				}
				else
				{
					playButton.setPosition(312 - (playButton.width >> 1), 57);
					optionButton.setPosition(312 - (optionButton.width >> 1), playButton.posY + 37);
					helpButton.setPosition(312 - (helpButton.width >> 1), optionButton.posY + 37);
					aboutButton.setPosition(312 - (aboutButton.width >> 1), helpButton.posY + 37);
					exitButton.setPosition(312 - (exitButton.width >> 1), aboutButton.posY + 37);
				}

				currentScreen = 1;
				gameCanvas.onIdle();
				break;
			case 3:
				if (background != null)
				{
					background = null;
				}

					if (background == null)
					{
						try
						{
							background = Image.createImage("/res/menu/menuBg2.jpg");
						}
						catch (IOException e)
						{
						}
					}

					try
					{
						// The panel is built only once; the images it uses are loaded just before
						// it.
						if (helpPanel == null)
						{
							try
							{
								helpTextImage = Image.createImage("/res/menu/helpText.png");
								upArrowImage = Image.createImage("/res/menu/upArrow.png");
								downArrowImage = Image.createImage("/res/menu/downArrow.png");
							}
							catch (Exception e)
							{
							}

							// The first argument centres the help image's width on the screen.
							helpPanel = new Button((width >> 1) - (helpTextImage.getWidth() >> 1),
												   helpTextImage.getWidth(),
												   helpTextImage.getHeight());
							helpPanel.scrollable = true;
							helpPanel.labelX = helpPanel.posX;
							helpPanel.labelY = helpPanel.posY;
							helpPanel.label = null;
							helpPanel.frames = null;
						}
					}
					catch (Exception e)
					{
					}

					// Runs on every visit, not only on creation, so labelY is set back to posY
					// each time.
					helpPanel.labelY = helpPanel.posY;
					break;

					case 4:
					// The about screen loads its background and logo and then falls through to the
					// shared code after the switch.
					if (background != null)
					{
						background = null;
					}

					if (background == null)
					{
						try
						{
							background = Image.createImage("/res/menu/menuBg2.jpg");
						}
						catch (IOException e)
						{
						}
					}

					try
					{
						aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

		}

		// Every screen ends here, screen 1 included, so onIdle is called twice on a visit to the
		// main menu; screen 2 only sets currentScreen and uses what screen 1 loaded.
		currentScreen = screen;
		gameCanvas.onIdle();
	}

	/**
	 * Acts on the selected menu item.
	 */
	void activateSelected()
	{
		// Indexes match the button stack: 0 continue, 1 play, 2 options, 3 help, 4 about, 5 exit.
		switch (menuIndex)
		{
			case 0:
				releaseImages();
				gameCanvas.loadContinueImage();
				// Continuing frees the menu images first, then switches the canvas to state 5.
				gameCanvas.state = 5;
				break;
			case 1:
				gameCanvas.initGame();
				// Starting a game makes the next main menu layout include the continue button.
				compactMenu = true;
				break;
			case 2:
				showScreen(2);
				break;
			case 3:
				showScreen(3);
				break;
			case 4:
				showScreen(4);
				break;
			case 5:
				gameCanvas.midlet.notifyDestroyed();
				break;
		}
	}
}
