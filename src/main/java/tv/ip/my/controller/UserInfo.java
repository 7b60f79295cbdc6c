/*
 * Keeps one user's login credentials and profile fields in memory, and can write each change
 * through to the login store kept by LoginDatabaseHelper. Every setter first turns a null string
 * into "" and, only when storeChange is true, passes the value to the helper. With isUserLogged
 * true, the constructor matches the object against the stored login for the nick: it creates a
 * missing login or reuses and refreshes an existing one. parse builds an object from a cursor row
 * without writing anything back. A user counts as registered when nick, device id and device
 * password are all non-empty.
 */
package tv.ip.my.controller;

import android.database.Cursor;

import tv.ip.my.database.LoginContract;
import tv.ip.my.database.LoginDatabaseHelper;
import tv.ip.my.database.MyDatabaseHelper;

public class UserInfo {
    private String nick = "";
    private String devicePassword = "";
    private String deviceId = "";
    private String ddi = "";
    private String phoneNumber = "";
    private String name = "";
    private String avatarId = "";
    private boolean isGuest;
    /**
     * Starts false. It is set true only by setActive, by the constructor for a stored login, or by
     * parse from the stored flag. isRegisteredAndActive reads it only when multi-login is enabled.
     */
    private boolean active;
    private String email = "";
    private String userPassword = "";
    private String location = "";
    private boolean isSharingLocation;
    private String gender = "";
    private long birthDate;
    /**
     * An empty value means "no explicit name"; getDatabaseName then derives one from the nick.
     */
    private String databaseName = "";

    public UserInfo(String nick, String deviceId, String devicePassword, String ddi, String phoneNumber, boolean isGuest, boolean isUserLogged){
        // Unlike ddi and phoneNumber, these three are kept as given, so they may be null.
        // isValidUserInfo tolerates that by checking for null.
        this.nick = nick;
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.ddi = (ddi == null ? "" : ddi);
        this.phoneNumber = (phoneNumber == null ? "" : phoneNumber);
        this.isGuest = isGuest;
        this.active = false;
        if (isUserLogged) {
            // A null result means no login is stored for this nick yet.
            UserInfo userInfo = LoginDatabaseHelper.getInstance().getUserInfo(nick);
            if (userInfo == null) {
                // When only one login may exist, a new nick replaces the old one. Every stored
                // login is removed and MyDatabaseHelper's data is cleared before the new login is
                // created.
                if (!AppSettings.IsMultiLoginEnabled()) {
                    LoginDatabaseHelper.getInstance().removeAllLogins();
                    MyDatabaseHelper.getInstance().clearDb(null, true);
                }
                // The new login is stored with the raw credentials. Active is not set in this
                // branch, so this.active stays false.
                LoginDatabaseHelper.getInstance().createLogin(nick, deviceId, devicePassword);
            } else {
                this.name = userInfo.getUserName();
                // setActive keys its write on this.nick, which was already assigned above, so this
                // call targets the right row.
                setActive(true, true);
                updateNick(nick, true);
                updateDeviceId(deviceId, true);
                updateDevicePassword(devicePassword, true);
            }
            // These writes run for both new and existing logins. For an existing login this.name
            // was taken from the stored row above; for a new login it is still "".
            setUserName(this.name, true);
            setDDI(ddi, true);
            setPhoneNumber(phoneNumber, true);
            setGuest(isGuest, true);
        }
    }

    /**
     * All three fields must be non-null and non-empty. For example, after clearLogin the device id
     * is "", so this returns false even though the nick remains.
     */
    private boolean isValidUserInfo() {
        return this.nick != null &&
                this.nick.length() > 0 &&
                this.devicePassword != null &&
                this.devicePassword.length() > 0 &&
                this.deviceId != null &&
                this.deviceId.length() > 0;
    }

    public boolean isGuest() {
        return this.isGuest;
    }

    public boolean isRegistered(){
        return isValidUserInfo();
    }

    /**
     * With multi-login enabled, a registered user must also be flagged active. Otherwise the
     * active flag is ignored and registration alone decides.
     */
    public boolean isRegisteredAndActive(){
        if (AppSettings.IsMultiLoginEnabled()) {
            return this.active && isValidUserInfo();
        }
        return isValidUserInfo();
    }

    public String getNick(){
        return this.nick;
    }

    public String getDevicePassword(){
        return this.devicePassword;
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public String getDDI(){
        return this.ddi;
    }

    public String getPhoneNumber(){
        return this.phoneNumber;
    }

    public String getEmail(){
        return this.email;
    }

    public String getUserLocation(){
        return this.location;
    }

    public String getUserName(){
        return this.name;
    }

    public String getUserPasword(){
        return this.userPassword;
    }

    public boolean isSharingLocation(){
        return this.isSharingLocation;
    }

    /**
     * Concatenates ddi and phone behind "+". For example, ddi "55" and phone "11999" give
     * "+5511999". If only one part is empty, the other is still returned with "+", such as "+123".
     * Invalid credentials, or both parts empty, yield "".
     */
    public String getQualifiedNumber(){
        if (!isValidUserInfo()){
            return "";
        }

        if (this.ddi.isEmpty() && this.phoneNumber.isEmpty()){
            return "";
        }

        return String.format("+%s%s", this.ddi, this.phoneNumber);
    }

    public String getAvatarId() {
        return this.avatarId;
    }

    public long getBirthDate(){
        return this.birthDate;
    }

    public String getGender() {
        return this.gender;
    }

    public boolean isActive(){
        return this.active;
    }

    /**
     * Falls back to a name derived from the nick. For example, nick "abc" with no stored name
     * gives "mano_db_abc". A non-empty stored name always wins.
     */
    public String getDatabaseName(){
        if (this.databaseName == null || this.databaseName.isEmpty()) {
            return "mano_db_".concat(this.nick);
        }

        return this.databaseName;
    }

    /**
     * Keeps the nick, so the stored row can still be found by it, but blanks the credentials in
     * memory and in storage, then calls clearActiveLogins. Afterwards isRegistered returns false.
     */
    public void clearLogin(){
        this.deviceId = "";
        this.devicePassword = "";
        this.active = false;
        LoginDatabaseHelper.getInstance().clearDeviceId(this.nick);
        LoginDatabaseHelper.getInstance().clearDevicePassword(this.nick);
        LoginDatabaseHelper.getInstance().clearActiveLogins();
    }

    /**
     * None of the helper's update calls in these setters take a nick, so which stored row changes
     * is decided inside LoginDatabaseHelper. The in-memory field is updated even when storeChange
     * is false.
     */
    public void setDDI(String ddi, boolean storeChange){
        this.ddi = (ddi == null ? "" : ddi);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateDDI(this.ddi);
        }
    }

    public void setPhoneNumber(String phoneNumber, boolean storeChange) {
        this.phoneNumber = (phoneNumber == null ? "" : phoneNumber);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updatePhone(this.phoneNumber);
        }
    }

    public void setEmail(String email, boolean storeChange) {
        this.email = (email == null ? "" : email);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateUserEmail(this.email);
        }
    }

    public void setUserLocation(String location, boolean storeChange) {
        this.location = (location == null ? "" : location);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateLocation(this.location);
        }
    }

    /**
     * The nick also feeds the default database name and the row that setActive writes to, so
     * changing it changes both.
     */
    public void updateNick(String nick, boolean storeChange){
        this.nick = (nick == null ? "" : nick);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateNick(this.nick);
        }
    }

    public void updateDeviceId(String deviceId, boolean storeChange){
        this.deviceId = (deviceId == null ? "" : deviceId);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateDeviceId(this.deviceId);
        }
    }

    public void updateDevicePassword(String devicePassword, boolean storeChange){
        this.devicePassword = (devicePassword == null ? "" : devicePassword);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateDevicePassword(this.devicePassword);
        }
    }

    public void setUserName(String name, boolean storeChange){
        this.name = (name == null ? "" : name);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateUserName(this.name);
        }
    }

    public void setUserPassword(String password, boolean storeChange){
        this.userPassword = (password == null ? "" : password);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateUserPassword(this.userPassword);
        }
    }

    public void setIsSharingLocation(boolean sharingLocation, boolean storeChange){
        this.isSharingLocation = sharingLocation;

        if (storeChange){
            LoginDatabaseHelper.getInstance().setSharingLocation(this.isSharingLocation);
        }
    }

    public void setAvatarId(String avatarId, boolean storeChange) {
        this.avatarId = (avatarId == null ? "" : avatarId);

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateUserAvatar(this.avatarId);
        }
    }

    public void setBirthDate(long birthDate, boolean storeChange) {
        this.birthDate = birthDate;

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateBirthDate(this.birthDate);
        }
    }

    /**
     * The normalized value, never null, is what gets both kept in memory and passed to
     * updateGender.
     */
    public void setGender(String gender, boolean storeChange) {
        gender = (gender == null ? "" : gender);

        if (gender == null){
            this.gender = "";
        } else {
            this.gender = gender;
        }

        if (storeChange){
            LoginDatabaseHelper.getInstance().updateGender(gender);
        }
    }

    /**
     * Unlike the other setters, this passes this.nick to the helper, so the nick must be set
     * before this is called.
     */
    public void setActive(boolean active, boolean storeChange){
        this.active = active;

        if (storeChange){
            LoginDatabaseHelper.getInstance().setActiveLogin(this.nick, this.active);
        }
    }

    /**
     * Passing null or "" restores the nick-based default returned by getDatabaseName.
     */
    public void setDatabaseName(String databaseName, boolean storeChange){
        this.databaseName = (databaseName == null ? "" : databaseName);

        if (storeChange){
            LoginDatabaseHelper.getInstance().setDatabaseName(this.databaseName);
        }
    }

    public void setGuest(boolean guest, boolean storeChange) {
        this.isGuest = guest;

        if (storeChange) {
            LoginDatabaseHelper.getInstance().setGuest(this.isGuest);
        }
    }

    /**
     * Reads the row at the cursor's current position, so the cursor must already be on a row that
     * has every column listed here. Integer flags count as true only when they equal 1; for
     * example, 0 or 2 both give false.
     */
    public static UserInfo parse(Cursor user){
        String nick = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_NICK));
        String deviceId = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_DEVICE_ID));
        String devicePassword = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_DEVICE_PASSWORD));
        // The dialling prefix comes from the first prefix column. The second prefix column is not
        // read.
        String ddi = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_PHONE_PREFIX_0));
        String phoneNumber = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_PHONE_NUMBER));
        String userName = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_USER_NAME));
        String userAvatar = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_USER_AVATAR_ID));
        String userPassword = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_USER_PASSWORD));
        String email = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_USER_EMAIL));
        String location = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_USER_LOCATION));
        boolean isGuest = 1 == user.getInt(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_IS_GUEST));
        boolean isSharingLocation = 1 == user.getInt(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_IS_SHARING_LOCATION));
        long birthDate = user.getLong(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_BIRTH_DATE));
        String gender = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_GENDER));
        boolean active = 1 == user.getInt(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_ACTIVE));
        String databaseName = user.getString(user.getColumnIndex(LoginContract.LoginEntry.COLUMN_DATABASE_NAME));

        // Passing isUserLogged false, together with storeChange false in every setter below, means
        // parsing never touches the database.
        UserInfo userInfo = new UserInfo(nick, deviceId, devicePassword, ddi, phoneNumber, isGuest,false);
        userInfo.setUserName(userName, false);
        userInfo.setUserPassword(userPassword, false);
        userInfo.setEmail(email, false);
        userInfo.setUserLocation(location, false);
        userInfo.setIsSharingLocation(isSharingLocation, false);
        userInfo.setAvatarId(userAvatar, false);
        userInfo.setBirthDate(birthDate, false);
        userInfo.setGender(gender, false);
        userInfo.setActive(active, false);
        userInfo.setDatabaseName(databaseName, false);

        return userInfo;
    }
}
