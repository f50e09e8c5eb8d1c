/*
 * Drives a backup and restore screen and leaves the actual work to subclasses. onCreate inflates
 * the layout, binds the buttons and wires their clicks; the backup and restore buttons first show
 * confirmation dialogs, whose answers come back through onDialogButtonClick, keyed by dialog tag.
 * Confirming a restore opens the system document picker, and the chosen file returns through
 * onActivityResult, which checks its extension before calling startRestore, while a CREATE_FILE
 * result goes to startBackupService. Subclasses register receivers on start and unregister them on
 * stop, and the progress overlay shown after a confirmation is hidden again when the activity
 * restarts.
 */
package com.zennedex.therappylib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.ui.dialog.AlertDialogFragment;
import com.zennedex.therappylib.util.AppUtil;
import com.zennedex.therappylib.util.DeprecatedWrapper;
import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseBackupActivity extends BaseTherapyActivity {

  private static final String INSTRUCTIONS_URL = "http://speechapps.example/backup/";
  /**
   * Request codes for the two picker launches; onActivityResult tells them apart by these values,
   * so they must stay distinct.
   */
  protected static final int PICK_FILE = 24;
  protected static final int CREATE_FILE = 42;

  protected Toolbar mToolbar;
  protected View mHomeButton;
  protected ImageView mBackupButton, mRestoreButton, mInstructionsButton;
  protected View mProgressOverlay;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( getContentResource() );

    // From Android 15 apps can be drawn edge to edge, so having the root view fit system windows
    // keeps the content out from under the system bars.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ) {
      final View rootView = findViewById( R.id.root );
      rootView.setFitsSystemWindows( true );
    }

    // Order matters: loadContentView sets images and listeners on the fields bound here, so it
    // must run after bindContentView.
    setupToolbar();

    bindContentView();

    loadContentView();
  }

  @Override
  protected void onStart() {
    super.onStart();

    registerReceivers();
  }

  protected abstract void registerReceivers();

  /**
   * A subclass may supply another layout, but it must still contain every id looked up in
   * bindContentView and setupToolbar, or the later calls on those views fail.
   */
  protected int getContentResource() {
    return R.layout.tl_activity_backup;
  }

  protected void bindContentView() {
    mHomeButton = findViewById( R.id.action_home );

    mBackupButton = (ImageView) findViewById( R.id.backupDataButton );
    mRestoreButton = (ImageView) findViewById( R.id.restoreButton );
    mInstructionsButton = (ImageView) findViewById( R.id.instructionsButton );
    mProgressOverlay = findViewById( R.id.progressOverlay );
  }

  @Override
  protected void onStop() {
    super.onStop();

    unregisterReceivers();
  }

  protected abstract void unregisterReceivers();

  @Override
  protected void onRestart() {
    super.onRestart();

    // The overlay is shown when a confirmation is accepted; the picker then covers this activity,
    // and on coming back the overlay is cleared here.
    mProgressOverlay.setVisibility( View.GONE );
  }

  private void setupToolbar() {
    mToolbar = (Toolbar) findViewById( R.id.toolbar );
    setSupportActionBar( mToolbar );
    // getSupportActionBar is only non-null after setSupportActionBar above; the built-in title is
    // hidden so that only the custom title view set below carries text.
    getSupportActionBar().setDisplayShowTitleEnabled( false );

    TextView title = (TextView) mToolbar.findViewById( R.id.title );
    title.setText( R.string.title_activity_backup_custom );
  }

  protected void loadContentView() {
    mBackupButton.setImageDrawable( DeprecatedWrapper.getDrawable( getBackupImage(), this ) );
    mRestoreButton.setImageDrawable( DeprecatedWrapper.getDrawable( getRestoreImage(), this ) );
    mInstructionsButton
        .setImageDrawable( DeprecatedWrapper.getDrawable( getInstructionImage(), this ) );

    // Navigation buttons
    mHomeButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    } );

    mBackupButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        onBackupDataButton();
      }
    } );
    mRestoreButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        onRestoreBackupItem( "kek" );
      }
    } );
    mInstructionsButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        AppUtil.openBrowser( INSTRUCTIONS_URL , BaseBackupActivity.this );
      }
    } );
  }

  private void onBackupDataButton() {
    AlertDialogFragment.newConfirmInstance( getString( R.string.backup_dialog_title ) ,
        getString( R.string.backup_dialog_message ) ).show( getSupportFragmentManager() , TAG_DIALOG_CONFIRM_BACKUP );
  }

  private static final String TAG_DIALOG_CONFIRM_BACKUP = "dialog_confirm_backup";
  private static final String TAG_DIALOG_CONFIRM_RESTORE = "dialog_confirm_restore";
  private static final String ARG_DIALOG_CONFIRM_RESTORE_NAME = "restore_name";

  private void onRestoreBackupItem( String restoreBackupName ) {
    AlertDialogFragment fragment = AlertDialogFragment.newConfirmInstance(
        getString( R.string.backup_restore_dialog_title ) ,
        getString( R.string.backup_restore_dialog_message ) );

    // putString throws if newConfirmInstance leaves the dialog's arguments null.
    fragment.getArguments().putString( ARG_DIALOG_CONFIRM_RESTORE_NAME , restoreBackupName );
    fragment.show( getSupportFragmentManager() , TAG_DIALOG_CONFIRM_RESTORE );
  }

  @Override
  public void onDialogButtonClick( AlertDialogFragment dialog ) {
    // The tag passed to show() identifies which confirmation was accepted; a null tag or any other
    // tag, such as the wrong-file dialog's, does nothing.
    if ( dialog.getTag() == null ) return;
    String tag = dialog.getTag();

    switch ( tag ) {
      case TAG_DIALOG_CONFIRM_BACKUP: {
        startBackup();
        mProgressOverlay.setVisibility( View.VISIBLE );
        break;
      }
      case TAG_DIALOG_CONFIRM_RESTORE: {
        // A restore first opens the picker at getBackupPath, and the restore itself only starts
        // once a file comes back in onActivityResult.
        openFile( Uri.fromFile( getBackupPath() ) );
        mProgressOverlay.setVisibility( View.VISIBLE );
        break;
      }
    }
  }

  protected abstract void startBackup();

  @Override
  protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
    super.onActivityResult( requestCode , resultCode , data );

    // A cancelled picker returns a non-OK code and is ignored, and the overlay stays up until
    // onRestart.
    if ( resultCode != Activity.RESULT_OK ) {
      return;
    }

    switch ( requestCode ) {
      case PICK_FILE:// RESTORE BACKUP
        Log.d( "Base backup" , "PICK_FILE = " + data.getData() );
        if ( data.getData() == null ) return;
        // The display name's ending is compared case-sensitively with getBackupExtension: with
        // ".xyz", "data.xyz" passes, while "data.XYZ" or "data.xyz.txt" shows the wrong-file
        // dialog instead of restoring.
        if ( !getFileName( data.getData() ).endsWith( getBackupExtension() ) ) {
          showWrongFileDialog();
          return;
        }
        startRestore( data.getData() );
        break;
      case CREATE_FILE:// CREATE BACKUP
        Log.d( "Base backup" , "LT: CREATE_FILE = " + data.getData() );
        if ( data.getData() == null ) return;
        // The URI is the document the user just created through createFile, handed to the subclass
        // as the backup target.
        startBackupService( data.getData() );
        break;
    }
  }

  private static final String TAG_DIALOG_BAD_FILE = "TAG_DIALOG_BAD_FILE";

  private void showWrongFileDialog() {
    AlertDialogFragment
        .newInstance( getString( R.string.backup_restore_error_dialog_message ) , getString( R.string.invalid_type ) )
        .show( getSupportFragmentManager() , TAG_DIALOG_BAD_FILE );
  }

  protected abstract void startRestore( Uri uri );

  protected abstract void startBackupService( Uri uri );

  protected void createFile( Uri pickerInitialUri ) {
    Intent intent = new Intent( Intent.ACTION_CREATE_DOCUMENT );
    intent.addCategory( Intent.CATEGORY_OPENABLE );
    intent.setType( "file/*" );
    // The suggested name is the timestamp from getBackupFile followed by the extension; the
    // initial folder hint is only sent on Android 8.0 and later, where EXTRA_INITIAL_URI exists.
    intent.putExtra( Intent.EXTRA_TITLE , getBackupFile() + getBackupExtension() );
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      intent.putExtra( DocumentsContract.EXTRA_INITIAL_URI , pickerInitialUri );
    }
    startActivityForResult( intent , CREATE_FILE );
  }

  private void openFile( Uri pickerInitialUri ) {
    // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
    // browser.
    Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT );

    // Filter to only show results that can be "opened", such as a
    // file (as opposed to a list of contacts or timezones)
    intent.addCategory( Intent.CATEGORY_OPENABLE );

    // Show all documents available via installed storage providers.
    intent.setType( "*/*" );

    // Optionally, specify a URI for the file that should appear in the
    // system file picker when it loads.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      intent.putExtra( DocumentsContract.EXTRA_INITIAL_URI , pickerInitialUri );
    }

    startActivityForResult( intent , PICK_FILE );
  }

  protected String getBackupFile() {
    // Locale.US keeps the digits ASCII whatever the device locale, and the fixed-width pattern
    // makes names sort in time order.
    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" , Locale.US );
    return format.format( new Date() );
  }

  @SuppressWarnings( "TryFinallyCanBeTryWithResources" )
  public String getFileName( Uri uri ) {
    String result = null;
    // Content URIs are asked for their display name, because their path need not contain the file
    // name; otherwise, or when the query yields no row, the text after the last slash is kept, so
    // "/storage/b/data.xyz" gives "data.xyz" and a path with no slash is returned whole.
    if ( uri.getScheme().equals( "content" ) ) {
      /*
       * Query the providing app for the file's display name.
       */
      Cursor cursor = getContentResolver().query( uri , null , null , null , null );
      try {
        if ( cursor != null && cursor.moveToFirst() ) {
          result = cursor.getString( cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME ) );
          Log.d( "Base backup" , "getFileName by cursor = " + result );
        }
      } finally {
        if ( cursor != null ) {
          cursor.close();
        }
      }
    }
    if ( result == null ) {
      result = uri.getPath();
      int cut = result.lastIndexOf( '/' );
      if ( cut != -1 ) {
        result = result.substring( cut + 1 );
      }
      Log.d( "Base backup" , "getFileName by uri.getPath = " + result );
    }
    return result;
  }

  /**
   * Folder used as the picker's starting location when restoring.
   */
  protected abstract File getBackupPath();

  /**
   * Suffix appended to new backup names and required on files picked for restore.
   */
  protected abstract String getBackupExtension();

  protected abstract int getBackupImage();

  protected abstract int getInstructionImage();

  protected abstract int getRestoreImage();

}
