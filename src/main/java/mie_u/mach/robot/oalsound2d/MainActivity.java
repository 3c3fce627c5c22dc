/*
 * Hosts a GL touch view and drives a native OpenAL-based sound library through JNI. The static
 * block loads both native libraries before any native method can run. onCreate then creates the
 * native sound state and, only if that succeeds, asks the view's renderer to load its sound,
 * reporting either failure in the text view. Public wrappers expose each native call, with the
 * returned ints serving as buffer and source handles, and loadBuffer first makes sure the named
 * asset exists as a file in app storage. Menu items open dialogs that change looping, the Doppler
 * factor or the sound through the renderer, and onDestroy releases the renderer's sounds before
 * tearing down the native state.
 */
package mie_u.mach.robot.oalsound2d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mie_u.mach.robot.ogl.GLTouchView;

public class MainActivity extends ActionBarActivity {
    private GLTouchView glView;
    private TextView textView;
    private static final String TAG = "OALSound2D";

    static {
        // Both libraries load when the class is initialised; if either is missing, an
        // UnsatisfiedLinkError is thrown then, not at the first native call.
        System.loadLibrary("openal");
        System.loadLibrary("oalsound2d");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = (TextView)findViewById(R.id.textView);
        glView = (GLTouchView) findViewById(R.id.glView);
        glView.requestFocus();
        glView.setFocusableInTouchMode(true);
        // The renderer's sound is loaded only after native creation succeeds, so at most one of
        // the two error messages is shown.
        if ( !initSound() ){
            textView.setText("Error in Sound Creation");
        } else if ( !glView.renderer.initSound() ){
            textView.setText("Error in Sound Loading");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id){
            case R.id.action_new :
                glView.renderer.initPosition(true);
                break;
            case R.id.action_loop :
                onSetLoop();
                break;
            case R.id.action_doppler :
                onSetDoppler();
                break;
            case R.id.action_sound :
                onSetSound();
                break;
            default:
                break;
        }
        // Every item, handled or not, still falls through to the superclass, so the return value
        // is whatever the superclass reports.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        // The renderer's sounds are released first, and openalDestroy runs last, after
        // super.onDestroy, so sources and buffers are freed while the native state still exists.
        if ( glView != null){
            glView.renderer.releaseAllSound();
        }
        super.onDestroy();
        openalDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The view is paused and resumed in step with the activity.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);
        // The view writes its own state into the same bundle the activity saves, and
        // restoreInstanceState reads it back from there.
        glView.saveInstanceState(outstate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState){
        super.onRestoreInstanceState(savedState);
        glView.restoreInstanceState(savedState);
    }

    // JNI
    private native int openalCreate();
    /**
     * Most native calls return an int handle; 0 is what initSound treats as failure and what
     * loadBuffer returns when the asset cannot be prepared.
     */
    private native int openalLoad( String file );
    private native int openalSinWave(int amp, int freq, int sampeling, int bits, int time);
    private native int openalCreateSource(int buffer);
    private native void openalPlay( int source, int loop );
    private native void openalStop(int source);
    private native int openalIsPlaying(int source);
    private native void openalReleaseSource(int source);
    private native void openalReleaseBuffer(int buffer);
    private native void openalDestroy();
    private native void openalSetSoundPos(int sound, float x, float y, float z);
    private native void openalSetListenerPos(float x, float y, float z);
    private native void openalSetSoundVel(int sound, float vx, float vy, float vz);
    private native void openalSetListenerVel(float vx, float vy, float vz);
    private native void openalDopplerFactor(float v);

    // sound
    public boolean initSound(){
        int descriptor = openalCreate();
        // Any nonzero value from openalCreate counts as success.
        return descriptor != 0;
    }
    public int loadBuffer( String filename ) {
        int descriptor=0;
        try {
            // openalLoad takes a file path rather than an asset stream, so the asset is resolved
            // to a real file first; an IOException is swallowed and leaves descriptor at 0.
            descriptor = openalLoad(getWavPath(filename) );
        } catch (IOException ex){}
        return descriptor;
    }
    public int makeSinWave(int amp, int freq, int sampling, int bits, int time){
        return openalSinWave(amp, freq, sampling, bits, time);
    }

    public int createSoundFromBuffer( int buffer ){
        return openalCreateSource(buffer);
    }

    public void playSound(int sound, int bLoop){
        openalPlay(sound, bLoop);
    }

    public void stopSound(int sound){
        openalStop(sound);
    }

    public boolean isPlayingSound(int sound){
        // The native int is turned into a boolean, with any nonzero value meaning playing.
        return openalIsPlaying(sound) != 0;
    }

    public void releaseSound(int id){
        openalReleaseSource(id);
    }

    public void releaseBuffer(int id){
        openalReleaseBuffer(id);
    }
    public void setSoundPos(int sound, float x, float y, float z){
        openalSetSoundPos(sound, x, y, z);
    }
    public void setListenerPos(float x, float y, float z){
        openalSetListenerPos( x, y, z);
    }
    public void setSoundVel(int sound, float vx, float vy, float vz){
        openalSetSoundVel(sound, vx, vy, vz);
    }

    public void setListenerVel(float vx, float vy, float vz){
        openalSetListenerVel( vx, vy, vz);
    }
    public void setDopplerFactor(float v){
        openalDopplerFactor(v);
    }

    public String getWavPath( String filename ) throws IOException{
        File file = new File( getFilesDir(), filename );
        // The asset is copied only when the file is absent, so later calls reuse the copy and an
        // existing file is never refreshed from assets.
        if ( !file.exists() ){
            Log.w(TAG, file +" not found, copying from assets");
            retrieveFromAssets( filename );
        }
        return file.getAbsolutePath();
    }

    private void retrieveFromAssets( String filename ) throws IOException{
        // The asset is opened before the output file is created, so a missing asset throws here
        // without leaving an empty file behind.
        InputStream is = getAssets().open(filename);
        File outFile = new File( getFilesDir(), filename);
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            byte[] buf = new byte[1024];
            int l;
            // The copy runs in 1024-byte chunks until read returns -1 at end of stream; for
            // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while( (l=is.read(buf)) > 0 ){
                fos.write(buf, 0, l);
            }
            fos.flush();
        } catch (IOException ex){
            // A partial copy is removed, so that the next load copies the asset again.
            fos.close();
            outFile.delete();
            throw ex;
        } finally {
            // On the error path fos is closed a second time here, which has no effect on an
            // already closed FileOutputStream.
            fos.close();
            is.close();
        }
    }

    private void onSetLoop(){
        // A one-element array lets the anonymous listener record the choice, since captured locals
        // must be final.
        final int selected[] = new int[1];
        // Index 0 is the single-play entry and 1 the loop entry, matching the order of strItem.
        selected[0] = glView.renderer.isLooping ? 1 : 0;

        String strItem[] = { getResources().getString(R.string.action_single),
                getResources().getString(R.string.action_loop) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_loop)
                .setSingleChoiceItems(strItem, selected[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK applies the choice; Cancel and dismissing the dialog leave the
                        // renderer's looping unchanged.
                        glView.renderer.setSoundLooping( selected[0]>0 );
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void onSetDoppler(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editNum = new EditText(this);
        editNum.setText(String.valueOf(glView.renderer.getDopplerFactor()));
        // The decimal flag allows values such as 1.5, while the input type offers no minus sign.
        editNum.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setTitle(R.string.doppler_factor)
                .setMessage(R.string.input_number)
                .setView(editNum)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            String strNum = editNum.getText().toString();
                            // An empty or unparsable entry throws NumberFormatException, which is
                            // ignored, so the previous factor stays in effect.
                            glView.renderer.setDopplerFactor(Float.parseFloat(strNum));
                        } catch (NumberFormatException e ){
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void onSetSound(){
        final String strItem[] = getResources().getStringArray(R.array.soundName);
        // A negative fileId is shown as the last entry of the list; with four names, for example,
        // -1 selects index 3.
        final int selected[] = { glView.renderer.soundsource.fileId };
        if ( selected[0] < 0 )
            selected[0] = strItem.length-1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_sound)
                .setSingleChoiceItems(strItem, selected[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A label containing "Sin" opens the frequency dialog instead of loading a
                        // file; any other choice uses its list index as the new fileId.
                        if ( strItem[selected[0]].contains("Sin") ){
                            sinSound();
                        } else {
                            // The current source is released before a new file replaces it.
                            glView.renderer.releaseSound( glView.renderer.soundsource );
                            // The index is stored before initSound, so the renderer reloads the
                            // sound from the chosen entry.
                            glView.renderer.soundsource.fileId = selected[0];

                            if ( !glView.renderer.initSound() ) {
                                textView.setText("Error in Sound Loading");
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void sinSound(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editNum = new EditText(this);
        editNum.setText(String.valueOf(glView.renderer.soundsource.freq));
        // Only digits can be entered, matching the Integer.parseInt below.
        editNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setTitle(R.string.frequency)
                .setMessage(R.string.input_number)
                .setView(editNum)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            String strNum = editNum.getText().toString();
                            // The frequency is stored before the release and reload, so initSound
                            // builds the wave from the new value.
                            glView.renderer.soundsource.freq = Integer.parseInt(strNum);
                            // Only a valid frequency releases the current source; Cancel and a
                            // non-numeric entry keep it.
                            glView.renderer.releaseSound( glView.renderer.soundsource );
                            // A fileId of -1 marks the sine-wave source, which onSetSound maps
                            // back to the last list entry.
                            glView.renderer.soundsource.fileId = -1;
                            if ( !glView.renderer.initSound() ) {
                                textView.setText("Error in Sin wave");
                            }
                        } catch (NumberFormatException e ){
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
