/*
 * Drives the start screen, where the player picks quick play, the account or stats view, the
 * server list or continuing with stored credentials. Saved credentials load from SaveStore when
 * the class initialises, and pendingUsername and pendingPassword hold credentials that are not yet
 * committed. If both usernames are empty the menu has three rows mapped to buttonGroups[0];
 * otherwise it has four rows mapped to buttonGroups[1], with an extra first row. The show method
 * must run before handleInput, render and release, because it sets the panel geometry, menuItems
 * and the button groups. The handleAction method turns the button codes into logins, confirmation
 * menus or a server change.
 */
package unnamed;

public final class LoginScreen2 extends GameHud implements Listener
{
	public static String username;
	public static String pendingUsername;
	public static String password;
	public static String pendingPassword;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private static MenuItem loginButton;
	private static MenuItem backButton;
	private static MenuItem switchAccountButton;
	private static MenuItem serverListButton;
	/**
	 * Row 0 of buttonGroups holds the three-row layout (codes 1000, 1001, 1002), and row 1 puts
	 * code 1003 in front of those three.
	 */
	private static MenuItem[][] buttonGroups;
	private static String[] menuItems;
	private int selectedIndex = -1;
	private static String sessionTokenA;
	private static String sessionTokenB;
	private static String guestPrefix;
	private static String serverButtonLabel;
	private static String selectedServerKey;
	private static String usernameKey;
	private static String passwordKey;
	private static String deviceIdKey;
	private static int selectedServer;

	static
	{
		initStrings();

		username = SaveStore.readText(usernameKey);
		password = SaveStore.readText(passwordKey);
		pendingUsername = "";
		pendingPassword = "";
		loginButton = null;
		backButton = null;
		switchAccountButton = null;
		serverListButton = null;
		buttonGroups = null;

		if (username == null)
			username = "";
		if (password == null)
			password = "";

		new ObjectList();
	}

	public static void restoreSelectedServer()
	{
		selectedServer = SaveStore.readByte(selectedServerKey);
		// A stored index outside the server list falls back to 0; with 3 servers, a stored 5 or -1
		// both become 0.
		if (selectedServer < 0 || selectedServer > GameMidlet.serverNames.length - 1)
			selectedServer = 0;
		selectServer(selectedServer);
	}

	private void leaveSession()
	{
		// The status text is set only when no connection is up, but the loading view is always
		// shown.
		if (!NetworkConnection.getInstance().connected)
			GameView2.updateStatusText(5);
		GameView2.showLoading();
	}

	private static void initStrings()
	{
		selectedServerKey = decodeString15(new byte[] {});
		serverButtonLabel = decodeString15(new byte[] {});
		deviceIdKey = decodeString15(new byte[] {});
		guestPrefix = decodeString15(new byte[] {});
		sessionTokenA = decodeString15(new byte[] { -2, -113, -120, -109, -11, 0, 51 });
		sessionTokenB = decodeString15(new byte[] {});
		usernameKey = decodeString15(new byte[] {});
		passwordKey = decodeString15(new byte[] {});
	}

	@Override
	public final void handleInput()
	{
		if (GameView2.keyPressed[2] || GameView2.keyPressed[4])
		{
			// Keys 2 and 4 move up and keys 8 and 6 move down, and both directions wrap; with 4
			// rows, going up from row 0 lands on row 3.
			selectedIndex--;

			if (selectedIndex < 0)
				selectedIndex = menuItems.length - 1;
		}
		else if (GameView2.keyPressed[8] || GameView2.keyPressed[6])
		{
			selectedIndex++;

			if (selectedIndex > menuItems.length - 1)
				selectedIndex = 0;
		}

		// The hit area starts 45 pixels below the panel top. A press at pointerY = panelY + 45 +
		// 80 gives 80 / 35 = 2, so it selects the third row.
		if (GameView2.releaseFlag && GameView2.isPointerInRect(panelX + 10, panelY + 45, panelWidth - 10, 170))
		{
			// each row is 35 pixels high
			if (GameView2.pointerHeld)
				selectedIndex = (GameView2.pointerY - (panelY + 45)) / 35;

			// A row index beyond the active group is ignored, so a press below the last row
			// activates nothing.
			if (username.equals("") && pendingUsername.equals(""))
			{
				if (selectedIndex >= 0 && selectedIndex < buttonGroups[0].length)
					buttonGroups[0][selectedIndex].activate();
			}
			else if (selectedIndex >= 0 && selectedIndex < buttonGroups[1].length)
				buttonGroups[1][selectedIndex].activate();
		}

		super.handleInput();
		GameView2.resetKeyLatches();
	}

	@Override
	public final void render(ScaledGraphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameView2.screenWidth, GameView2.screenHeight);
		GameView2.drawBackground(g);
		g.drawImage(LoginScreen.logo, GameView2.centerX - LoginScreen.logo.getWidth() / 2,
				panelY + 10 - LoginScreen.logo.getHeight() / 2, 0);

		if (!GameView2.pointerEnabled && GameView2.overlay.selected == -1)
			GameView2.overlay.selected = 0;

		// Each row is a 28-pixel bar on a 35-pixel pitch, drawn green and then redrawn red when it
		// is selected.
		int rowTop = panelY + 50;

		for (int i = 0; i < menuItems.length; i++)
		{
			g.setColor(Panels.colorGreen);
			g.fillRect(panelX + 10, rowTop + i * 35, panelWidth - 20, 28);
			Panels.drawFrame(panelX + 10, rowTop + i * 35, panelWidth - 20, 28, g);

			if (i == selectedIndex)
			{
				g.setColor(Panels.colorRed);
				g.fillRect(panelX + 10, rowTop + i * 35, panelWidth - 20, 28);
				Panels.drawFrame(panelX + 10, rowTop + i * 35, panelWidth - 20, 28, g);
			}

			if (i < menuItems.length)
			{
				if (username.equals("") && pendingUsername.equals(""))
				{
					if (i == 2)
					{
						// The server row's label is followed by the name at the saved server
						// index.
						String serverName = GameMidlet.serverNames[SaveStore.readByte(selectedServerKey)];
						FontMetrics.normal.drawString(g, menuItems[i] + serverName, panelX + panelWidth / 2, rowTop + i * 35 + 8, 2);
					}
					else
						FontMetrics.normal.drawString(g, menuItems[i], panelX + panelWidth / 2, rowTop + i * 35 + 8, 2);
				}
				else if (i == 0)
				{
					// The continue row shows the pending username if there is one; otherwise it
					// shows the saved name, unless that name starts with guestPrefix.
					String label = menuItems[i] + (!pendingUsername.equals("") ? ": " + pendingUsername
							: username.startsWith(guestPrefix) ? "" : ": " + username);
					FontMetrics.normal.drawString(g, label, panelX + panelWidth / 2, rowTop + i * 35 + 8, 2);
				}
				else if (i == 3)
				{
					String serverName = GameMidlet.serverNames[SaveStore.readByte(selectedServerKey)];
					FontMetrics.normal.drawString(g, menuItems[i] + serverName, panelX + panelWidth / 2, rowTop + i * 35 + 8, 2);
				}
				else
					FontMetrics.normal.drawString(g, menuItems[i], panelX + panelWidth / 2, rowTop + i * 35 + 8, 2);
			}
		}

		if (GameView2.popup == null)
			Panels.drawItemSlots(g, leftButton, centerButton, rightButton);
		super.render(g);
	}

	public static void selectServer(int server)
	{
		// Any live session is reset before the host, address and port change, so no connection
		// stays open to the old server.
		if (NetworkConnection.getInstance().isConnected())
			NetworkConnection.getInstance().resetSession();
		selectedServer = server;
		SaveStore.saveByte(selectedServerKey, server);
		GameMidlet.serverHost = GameMidlet.serverHosts[selectedServer];
		GameMidlet.serverAddress = GameMidlet.serverAddresses[selectedServer];
		GameMidlet.serverPort = GameMidlet.serverPorts[selectedServer];
		StringTable3.selectLocale(0);
		// The overlay selection uses the server's position in the list from serverListIndices, not
		// the raw server index.
		GameView2.overlay.selected = GameMidlet.serverListIndices[selectedServer];
	}

	@Override
	public final void release()
	{
		if (username.equals("") && pendingUsername.equals(""))
		{
			// The selected row's button becomes the centre soft key, so the key acts on the
			// highlighted row.
			if (selectedIndex >= 0 && selectedIndex < buttonGroups[0].length)
				centerButton = buttonGroups[0][selectedIndex];
		}
		else if (selectedIndex >= 0 && selectedIndex < buttonGroups[1].length)
			centerButton = buttonGroups[1][selectedIndex];

		// GameState.coordX counts up once per call and wraps to 100; on a 240-pixel-wide screen it
		// wraps after passing 820.
		if (++GameState.coordX > GameView2.screenWidth * 3 + 100)
			GameState.coordX = 100;
		super.release();
	}

	@Override
	public final void handleAction(int c, Object sender)
	{
		// actions from 20000 on pick a server from the list
		if (c >= 20000)
		{
			if (NetworkConnection.getInstance().isConnected())
				NetworkConnection.getInstance().resetSession();
			int server = c - 20000;
			GameView2.overlay.visible = false;
			GameMidlet.serverHost = GameMidlet.serverHosts[server];
			GameMidlet.serverAddress = GameMidlet.serverAddresses[server];
			GameMidlet.serverPort = GameMidlet.serverPorts[server];
			SaveStore.saveByte(selectedServerKey, server);
			GameView2.overlay.selected = server;
		}
		else
		{
			switch (c)
			{
				case 1000:
					// When a saved guest name exists, the first row asks for confirmation, and
					// Continue comes back as code 10001; cancelling goes to GameView2 with code
					// 8882.
					if (needsLogin() && !username.equals(""))
					{
						GameView2.showMenu(StringTable3.confirmTitle, new MenuItem(StringTable3.continueLabel, this, 10001, null),
								new MenuItem(StringTable3.cancelLabel, GameView2.instance, 8882, null));
						return;
					}
					leaveSession();
					// Quick play logs in with "-1" and the two session tokens in place of real
					// credentials.
					Account.getInstance().login("-1", sessionTokenA, sessionTokenB);
					break;

				case 1001:
					// The account row asks for confirmation (code 10004) only while the saved name
					// is a guest name and nothing is pending.
					if (needsLogin() && !username.equals("") && pendingUsername.equals(""))
					{
						GameView2.showMenu(StringTable3.confirmTitle, new MenuItem(StringTable3.accountConfirmLabel, this, 10004, null),
								new MenuItem(StringTable3.cancelLabel, GameView2.instance, 8882, null));
						return;
					}
					GameView2.stats.show();
					break;

				case 1002:
					ObjectList menuItems = new ObjectList();

					for (int i = 0; i < GameMidlet.serverNames.length; i++)
					{
						// Each entry's action code is 20000 plus its index, which the first branch
						// of this method decodes.
						menuItems.addElement(new MenuItem(GameMidlet.serverNames[i], this, i + 20000, null));
					}
					GameView2.overlay.setItems(menuItems);

					if (SaveStore.readByte(selectedServerKey) != -1 && !GameView2.pointerEnabled)
						GameView2.overlay.selected = GameMidlet.serverListIndices[SaveStore.readByte(selectedServerKey)];
					break;

				case 1003:
					leaveSession();

					// Pending credentials replace the saved ones and are written to SaveStore
					// before the login uses them.
					if (!pendingUsername.equals(""))
					{
						username = pendingUsername;
						password = pendingPassword;
						pendingUsername = "";
						pendingPassword = "";
						SaveStore.saveText(usernameKey, username);
						SaveStore.saveText(passwordKey, password);
					}
					Account.getInstance().login(username, password, sessionTokenB);
					break;

				case 10001:
					leaveSession();
					Account.getInstance().login("-1", sessionTokenA, sessionTokenB);

					// Unlike code 1003, this login starts before any pending credentials are
					// promoted, so it still uses the quick-play identity.
					if (!pendingUsername.equals(""))
					{
						username = pendingUsername;
						password = pendingPassword;
						pendingUsername = "";
						pendingPassword = "";
						SaveStore.saveText(usernameKey, username);
						SaveStore.saveText(passwordKey, password);
					}
					break;

				case 10004:
					GameView2.popup = null;
					GameView2.stats.show();
					break;
			}
		}
	}

	// the last two bytes of the input hold a checksum of the decoded text
	private static String decodeString15(byte[] data)
	{
		// The checksum is a base-31 hash of the decoded bytes kept to 16 bits; decoded bytes {1,
		// 2} give 1*31 + 2 = 33, so the stored pair must be 0 and 33. On a mismatch or a decoding
		// failure the result is "".
		int len = data.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++)
		{
			decoded[i] = (byte) ((data[i] ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0xF]) - key[i & 0xF] & 0xFF);
		}

		int checksum = 0;

		for (int i = 0; i < len; i++)
			checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;

		if (checksum != ((data[len] & 0xFF) << 8 | data[len + 1] & 0xFF))
			return "";
		try
		{
			return new String(decoded, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String randomDigits()
	{
		String result = "";

		// The 12 characters each come from MathUtils.randomInRange(0, 9); show uses the result as
		// the device id when none is stored.
		for (int i = 0; i < 12; i++)
		{
			String digit = Integer.toString(MathUtils.randomInRange(0, 9));
			result += digit;
		}
		return result;
	}

	@Override
	public final void show()
	{
		GameState.viewHeight = GameView2.screenHeight;

		// The level is loaded from the background id chosen on the previous show; a new one is
		// drawn below for next time.
		if (GameView2.stageIndex == 2)
			GameView2.loadLevel(0);
		else
			GameView2.loadLevel(Constants.backgroundId);
		super.show();

		if (GameState.campaign != null)
			GameState.campaign = null;
		// The value is the time in milliseconds modulo 9, which lies in 0 to 8, and 5 and 6 are
		// then replaced by 4.
		Constants.backgroundId = (byte) (System.currentTimeMillis() % 9L);

		if (Constants.backgroundId == 5 || Constants.backgroundId == 6)
			Constants.backgroundId = 4;
		GameState.setMenuMode(true);
		GameState.coordX = 100;
		panelWidth = 170;
		panelHeight = 175;

		// Small screens use a 126 by 160 panel. On a 240 by 320 screen the 170 by 175 panel gives
		// panelX = 120 - 85 = 35 and panelY = 160 - 87 = 73.
		if (GameView2.screenWidth == 128 || GameView2.screenHeight <= 208)
		{
			panelWidth = 126;
			panelHeight = 160;
		}
		panelX = GameView2.screenWidth / 2 - panelWidth / 2;
		panelY = GameView2.screenHeight / 2 - panelHeight / 2;

		if (GameView2.screenHeight <= 250)
			panelY -= 10;
		rightButton = new MenuItem(serverButtonLabel, GameView2.instance, 8885, null);
		leftButton = null;
		selectedIndex = -1;

		if (!GameView2.pointerEnabled)
			selectedIndex = 0;

		if (GameView2.pointerEnabled && GameView2.screenWidth >= 320)
			rightButton.x = GameView2.screenWidth / 2 + 88;

		// The buttons are static and are built only once, so the labels decided by pointerEnabled
		// on the first show stay in place afterwards.
		if (loginButton == null)
		{
			loginButton = new MenuItem(GameView2.pointerEnabled ? "" : StringTable3.selectLabel, this, 1000, null);
			backButton = new MenuItem(GameView2.pointerEnabled ? "" : StringTable3.selectLabel, this, 1001, null);
			serverListButton = new MenuItem(GameView2.pointerEnabled ? "" : StringTable3.selectLabel, this, 1002, null);
			switchAccountButton = new MenuItem(GameView2.pointerEnabled ? "" : StringTable3.selectLabel, this, 1003, null);
			buttonGroups = new MenuItem[][] {
					{ loginButton, backButton, serverListButton },
					{ switchAccountButton, loginButton, backButton, serverListButton } };
		}

		if ((username == null || username.equals("")) && pendingUsername.equals(""))
			menuItems = new String[] { StringTable3.quickPlayLabel, StringTable3.accountLabel, StringTable3.serverLabel };
		else
			menuItems = new String[] { StringTable3.continueLabel, StringTable3.quickPlayLabel, StringTable3.accountLabel, StringTable3.serverLabel };
		GameView2.overlay.selected = 0;
		GameMidlet.serverHost = GameMidlet.serverHosts[0];

		// The overlay selection and host start at server 0 and are then replaced by the saved
		// index, but only when that index is within serverHosts.
		if (SaveStore.readByte(selectedServerKey) >= 0 && SaveStore.readByte(selectedServerKey) < GameMidlet.serverHosts.length)
		{
			GameView2.overlay.selected = SaveStore.readByte(selectedServerKey);
			GameMidlet.serverHost = GameMidlet.serverHosts[SaveStore.readByte(selectedServerKey)];
		}

		if (SaveStore.readText(deviceIdKey) == null)
			SaveStore.saveText(deviceIdKey, randomDigits());
	}

	public static boolean needsLogin()
	{
		// A null username counts as not needing a login; an empty name or one starting with
		// guestPrefix does.
		if (username != null && (username.startsWith(guestPrefix) || username.equals("")))
			return true;
		return false;
	}
}
