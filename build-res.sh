# Run by Maven before compiling: puts the AARs' classes on the class path (target/classes),
# makes R.java and the resource apk with aapt, and tells Robolectric where that apk is.
set -e
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
for aar in aar/*.aar; do
	unzip -qo "$aar" classes.jar -d aar/x
	unzip -qo aar/x/classes.jar -d classes
done
unzip -qo aar/appcompat-v7-*.aar 'res/*' -d aar/appcompat
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar/appcompat/res \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages android.support.v7.appcompat \
	-J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
