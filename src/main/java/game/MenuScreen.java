/*
 * Drives the title and menu screens for GameCanvas through state: 0 is the splash, 1 the button
 * list, 2 options, 3 help and 4 about. Key presses go through onKey, which moves menuIndex or
 * optionIndex and, on select, calls activateSelected to start play, open a sub-screen or quit. The
 * sound and vibrate flags persist as two booleans in record 1 of the TennisSettings store; the
 * constructor loads them and saveSettings rewrites them. releaseImages, called when a game is
 * continued, drops the buttons and artwork, and layoutMenu reloads them when the list is shown
 * again.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuScreen {
	GameCanvas gameCanvas;
	int state;
	int screenWidth;
	int screenHeight;
	Image logoImage;
	Image bgImage;
	Image aboutImage;
	Font font;
	/**
	 * Set when Play is chosen; it adds the Continue entry at menuIndex 0 and switches layoutMenu
	 * to the six-row layout.
	 */
	boolean subMenuOpen;
	boolean soundEnabled;
	boolean vibrateEnabled;
	Button continueButton;
	Button playButton;
	Button optionButton;
	Button helpButton;
	Button aboutButton;
	Button exitButton;
	Button soundOnButton;
	Button soundOffButton;
	Button vibrateOnButton;
	Button vibrateOffButton;
	Button helpPanel;
	Button homeButton;
	Image optionTopImage;
	Image helpTopImage;
	Image helpTextImage;
	Image upArrowImage;
	Image downArrowImage;
	/**
	 * Row of the highlighted entry, 0 to 5 with Continue shown and 1 to 5 without, in the order
	 * continue, play, option, help, about, exit.
	 */
	int menuIndex;
	/**
	 * 0 selects the sound toggle and 1 the vibrate toggle.
	 */
	byte optionIndex;
	private RecordStore settingsStore;

	public MenuScreen(GameCanvas canvas) {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.soundEnabled = true;
		this.vibrateEnabled = true;
		this.menuIndex = 1;
		this.gameCanvas = canvas;
		this.screenWidth = canvas.logicalWidth;
		this.screenHeight = canvas.logicalHeight;
		try {
			this.settingsStore = RecordStore.openRecordStore("TennisSettings", true);
			// Record 1 holds sound, then vibrate, as booleans. On a fresh store both default to
			// true, and the first added record gets ID 1, the record that saveSettings overwrites.
			if (this.settingsStore.getNumRecords() > 0) {
				byte[] record = this.settingsStore.getRecord(1);
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
				this.soundEnabled = input.readBoolean();
				this.vibrateEnabled = input.readBoolean();
				input.close();
			} else {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(60);
				DataOutputStream output = new DataOutputStream(buffer);
				this.soundEnabled = true;
				this.vibrateEnabled = true;
				output.writeBoolean(this.soundEnabled);
				output.writeBoolean(this.vibrateEnabled);
				output.flush();
				output.close();
				byte[] data = buffer.toByteArray();
				output.close();
				this.settingsStore.addRecord(data, 0, data.length);
			}

			this.settingsStore.closeRecordStore();
		} catch (Exception e) {
			// On a store failure, any flag not yet read keeps its true default.
			e.printStackTrace();
		}
	}

	public final void loadImages() {
		try {
			this.logoImage = Image.createImage("/res/menu/logo.png");
			this.bgImage = Image.createImage("/res/menu/splash.png");
			this.aboutImage = Image.createImage("/res/menu/aboutLogo.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.state = 0;
	}

	private void layoutMenu() {
		// Any splash image is replaced by the menu background on every layout.
		if (this.bgImage != null) {
			this.bgImage = null;
		}

		if (this.bgImage == null) {
			try {
				this.bgImage = Image.createImage("/res/menu/menuBg.png");
			} catch (IOException e) {
			}
		}

		try {
			this.optionTopImage = Image.createImage("/res/menu/optiontop.png");
			this.helpTopImage = Image.createImage("/res/menu/helptop.png");
		} catch (IOException e) {
		}

		// The buttons are all created together, so the continue button stands for the whole set;
		// after releaseImages nulls them, the next layout rebuilds them from their images.
		if (this.continueButton == null) {
			this.continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
			this.playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
			this.optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
			this.helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
			this.aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
			this.exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
			this.soundOnButton = new Button(74, 145, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
			this.soundOffButton = new Button(74, 145, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
			this.vibrateOnButton = new Button(59, 180, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
			this.vibrateOffButton = new Button(59, 180, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
			this.homeButton = new Button(this.screenWidth - 60, this.screenHeight - 30, "/res/menu/homeIcon0.png",
					"/res/menu/homeIcon1.png");
		}

		if (this.subMenuOpen) {
			this.menuIndex = 0;
			// Each button is centred on x 120 by subtracting half its width. Six rows 34 apart
			// start at 57, giving tops of 57, 91, 125, 159, 193 and 227.
			this.continueButton.setPosition(120 - (this.continueButton.width >> 1), 57);
			this.playButton.setPosition(120 - (this.playButton.width >> 1),
					this.continueButton.posY + 34);
			this.optionButton.setPosition(120 - (this.optionButton.width >> 1),
					this.playButton.posY + 34);
			this.helpButton.setPosition(120 - (this.helpButton.width >> 1),
					this.optionButton.posY + 34);
			this.aboutButton.setPosition(120 - (this.aboutButton.width >> 1),
					this.helpButton.posY + 34);
			this.exitButton.setPosition(120 - (this.exitButton.width >> 1),
					this.aboutButton.posY + 34);
		} else {
			// Without Continue, five rows 40 apart start at 58 (58, 98, 138, 178, 218), and the
			// highlight resets to Play.
			this.menuIndex = 1;
			this.playButton.setPosition(120 - (this.playButton.width >> 1), 58);
			this.optionButton.setPosition(120 - (this.optionButton.width >> 1),
					this.playButton.posY + 40);
			this.helpButton.setPosition(120 - (this.helpButton.width >> 1),
					this.optionButton.posY + 40);
			this.aboutButton.setPosition(120 - (this.aboutButton.width >> 1),
					this.helpButton.posY + 40);
			this.exitButton.setPosition(120 - (this.exitButton.width >> 1),
					this.aboutButton.posY + 40);
		}

		this.state = 1;
	}

	public final void releaseImages() {
		try {
			this.continueButton = null;
			this.playButton = null;
			this.optionButton = null;
			this.helpButton = null;
			this.aboutButton = null;
			this.exitButton = null;
			this.soundOnButton = null;
			this.soundOffButton = null;
			this.vibrateOnButton = null;
			this.vibrateOffButton = null;
			this.homeButton = null;
			this.bgImage = null;
			this.helpTextImage = null;
			this.aboutImage = null;
			this.helpPanel = null;
		} catch (Exception e) {
		}

		// Requests a collection now that the buttons and images are no longer referenced here.
		System.gc();
	}

	public final void setState(int newState) {
		switch (newState) {
		case 0:
			this.loadImages();
			break;
		case 1:
			if (this.bgImage != null) {
				this.bgImage = null;
			}

			this.layoutMenu();
			break;
		case 3:
			// The help panel is built once, as a rectangle button sized to the help text image and
			// centred horizontally, with its frames and label cleared; its labelX and labelY start
			// at the panel's corner.
			if (this.helpPanel == null) {
				try {
					if (this.helpPanel == null) {
						try {
							// Devices that report pointer motion get a different help text image.
							if (this.gameCanvas.hasPointerMotionEvents()) {
								this.helpTextImage = Image.createImage("/res/menu/helpText2.png");
							} else {
								this.helpTextImage = Image.createImage("/res/menu/helpText.png");
							}

							this.upArrowImage = Image.createImage("/res/menu/upArrow.png");
							this.downArrowImage = Image.createImage("/res/menu/downArrow.png");
						} catch (Exception e) {
						}

						this.helpPanel = new Button((this.screenWidth >> 1)
								- (this.helpTextImage.getWidth() >> 1),
								this.helpTextImage.getWidth(), this.helpTextImage.getHeight());
						this.helpPanel.scrollable = true;
						this.helpPanel.labelX = this.helpPanel.posX;
						this.helpPanel.labelY = this.helpPanel.posY;
						this.helpPanel.label = null;
						this.helpPanel.frames = null;
					}
				} catch (Exception e) {
				}
			}

			// Each time help opens, labelY goes back to the panel's top.
			this.helpPanel.labelY = this.helpPanel.posY;
			break;
		case 4:
			try {
				this.aboutImage = Image.createImage("/res/menu/aboutLogo.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.state = newState;
	}

	/**
	 * Runs the highlighted entry. Continue (0) frees the menu images and puts the canvas in its
	 * state 5; Play (1) starts a new game and makes Continue available; 2 to 4 open options, help
	 * and about; 5 ends the MIDlet; 6 calls GameCanvas.openStoreUrl.
	 */
	final void activateSelected() {
		switch (this.menuIndex) {
		case 0:
			this.releaseImages();
			this.gameCanvas.loadContinueHint();
			this.gameCanvas.state = 5;
			return;
		case 1:
			this.gameCanvas.initGame();
			this.subMenuOpen = true;
			return;
		case 2:
			this.setState(2);
			return;
		case 3:
			this.setState(3);
			return;
		case 4:
			this.setState(4);
			return;
		case 5:
			// notifyDestroyed ends the MIDlet without calling destroyApp.
			this.gameCanvas.midlet.notifyDestroyed();
			return;
		case 6:
			GameCanvas.openStoreUrl();
		default:
		}
	}

	/**
	 * The left soft key and '*' only clear pendingKey, and '1' does nothing.
	 */
	public final void onKey(int keyCode) {
		if (keyCode != this.gameCanvas.softKeyLeft && keyCode != Canvas.KEY_STAR) {
			if (keyCode != this.gameCanvas.softKeyRight && keyCode != Canvas.KEY_POUND) {
				if (keyCode != Canvas.KEY_NUM1) {
					if (keyCode == Canvas.KEY_NUM2) {
						switch (this.state) {
						case 1:
							if (this.subMenuOpen) {
								// Adding 5 modulo 6 steps back one place with wraparound, so 0
								// goes to 5.
								this.menuIndex = (this.menuIndex + 5) % 6;
							} else {
								// Index 0 is skipped here because Continue is hidden, so 1 wraps
								// to 5.
								--this.menuIndex;
								if (this.menuIndex == 0) {
									this.menuIndex = 5;
								}
							}
							break;
						case 2:
							// With only two options, up and down both switch between 0 and 1.
							if (this.optionIndex > 0) {
								--this.optionIndex;
							} else {
								this.optionIndex = 1;
							}
						}

						this.gameCanvas.pendingKey = 0;
					} else if (keyCode == Canvas.KEY_NUM8) {
						switch (this.state) {
						case 1:
							if (this.subMenuOpen) {
								this.menuIndex = (this.menuIndex + 1) % 6;
							} else {
								++this.menuIndex;
								if (this.menuIndex == 6) {
									this.menuIndex = 1;
								}
							}
							break;
						case 2:
							if (this.optionIndex <= 0) {
								++this.optionIndex;
							} else {
								this.optionIndex = 0;
							}
						}
					} else if (keyCode == Canvas.KEY_NUM5) {
						switch (this.state) {
						case 1:
							this.activateSelected();
							break;
						case 2:
							if (this.optionIndex == 0) {
								this.soundEnabled = !this.soundEnabled;
							} else if (this.optionIndex == 1) {
								this.vibrateEnabled = !this.vibrateEnabled;
							}

							// Each toggle is written to the store at once.
							this.saveSettings();
						}
					}
				}
			} else {
				// The right soft key or '#' leaves options, help or about: settings are saved, and
				// layoutMenu returns to state 1 with the highlight reset.
				switch (this.state) {
				case 2:
				case 3:
				case 4:
					this.saveSettings();
					this.layoutMenu();
				}
			}
		} else {
			this.gameCanvas.pendingKey = 0;
		}

		// pendingKey is cleared on every path, whatever the key.
		this.gameCanvas.pendingKey = 0;
	}

	final void saveSettings() {
		try {
			this.settingsStore = RecordStore.openRecordStore("TennisSettings", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(60);
			DataOutputStream output = new DataOutputStream(buffer);
			output.writeBoolean(this.soundEnabled);
			output.writeBoolean(this.vibrateEnabled);
			output.flush();
			output.close();
			byte[] data = buffer.toByteArray();
			output.close();
			// Overwrites record 1 whenever any record exists; otherwise adds the first record.
			if (this.settingsStore.getNumRecords() > 0) {
				this.settingsStore.setRecord(1, data, 0, data.length);
			} else {
				this.settingsStore.addRecord(data, 0, data.length);
			}

			this.settingsStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
