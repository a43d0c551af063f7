/*
 * Accessory panel for a WebDAV file chooser that shows selected properties of the chosen file and,
 * when the starting directory supports versioning, a spinner for stepping through the file's
 * versions. It listens to the chooser: a change of selected file before approval loads the
 * versions and properties, and any other chooser property change empties the spinner. Server
 * queries run later on the event thread through invokeLater. MySpinner holds the chosen version,
 * which VersioningDAVFileChooser reads through getSelectedVersion, and asks the panel to redisplay
 * properties at each step.
 */
package com.tellaro.webdav.ui;

import com.tellaro.webdav.DAVEditorFile;
import com.tellaro.webdav.DAVServer;
import com.tellaro.webdav.EditorFile;
import com.tellaro.webdav.Version;
import com.tellaro.webdav.VersioningDAVFileChooser;
import com.tellaro.webdav.WebdavFileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;

public class FileInfoComponent extends JPanel
    implements PropertyChangeListener {
  /**
   * Namespace of the custom properties requested in setPropertyText.
   */
  static final String NS = "http://www.tellaro.com/namespaces/smarts";

  private JTextArea _text = new JTextArea();
  private MySpinner _spinner;
  /**
   * Static and set in init; MyLabel reads it, so every instance shares the font of the last panel
   * built.
   */
  private static Font _font;

  static final Insets EMPTY_INS = new Insets(3, 3, 3, 3);
  /**
   * Background of a plain label, so the read-only text blends in with the panel.
   */
  static final Color BG = new JLabel().getBackground();

  /**
   * Static, so each new panel overwrites it for all instances; taken from the chooser's current
   * directory.
   */
  static boolean _hasVersioning;

  /**
   * Labels loaded once from the versions resource bundle; they stay null if loading fails, and the
   * next panel built tries again.
   */
  static String CURRENT_VERSION = null;
  static String PUBLISHED = null;
  
  private WebdavFileChooser _jfc;

  public FileInfoComponent(JFileChooser jfc) {
    _jfc = (WebdavFileChooser)jfc;
    jfc.addPropertyChangeListener(this);
    // The chooser's current directory must be an EditorFile here.
    EditorFile current = (EditorFile)jfc.getCurrentDirectory();
    _hasVersioning = current.hasFeature(EditorFile.FEATURE_VERSIONING);
    // Order matters: the labels and the font must exist before init creates MySpinner, whose
    // constructor shows CURRENT_VERSION and whose label reads the shared font.
    getProperties();
    init();
    build();
  }

  private void init() {
    _text.setEditable(false);
    _text.setLineWrap(true);
    _text.setWrapStyleWord(true);
    _text.setBackground(BG);
    Font f = getFont();
    // Two points smaller than the panel's font, and reused by the spinner label.
    _font = new Font(f.getFontName(), f.getStyle(), f.getSize() - 2);
    _text.setFont(_font);
    _text.setBorder(new EmptyBorder(EMPTY_INS));
    _spinner = new MySpinner(this);
    setLayout(new BorderLayout());
  }

  private void build() {
    JScrollPane scroll = new JScrollPane(_text);
    scroll.setPreferredSize(new Dimension(160 - 20, 50));
    add(scroll, BorderLayout.CENTER);
    // The spinner is only shown when the directory supports versioning.
    if (_hasVersioning)
      add(_spinner, BorderLayout.NORTH);
    // move to top
    scroll.getVerticalScrollBar().setValue(0);
  }

  private void getProperties() {
    if (CURRENT_VERSION == null) {
        try {
            ResourceBundle props = ResourceBundle.getBundle("com.tellaro.webdav.ui.resources.versions",
                    Locale.getDefault());
            CURRENT_VERSION = props.getString("current.version");
            PUBLISHED = props.getString("published.text");
        } catch (Exception ex) {
            System.err.println("Property loading error:");
            ex.printStackTrace();
        }
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    // Events are ignored while the panel is hidden, so nothing is queried for a chooser that hides
    // it.
    if ( ! isShowing() || ! isVisible() ) return;
    // Assumes the chooser is a VersioningDAVFileChooser.
    VersioningDAVFileChooser wfc = (VersioningDAVFileChooser)_jfc;
    if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
    {
      File file = (File)e.getNewValue();
      // Only files, not directories, are looked up, and only until the user approves, after which
      // the shown state must stay as chosen.
      if (wfc != null && !wfc.isApproved() && file != null && file.isFile()) {
          updateVersionComponent(EditorFile.getFile(file));
      }
      return;
    }
    // Any other chooser property change, such as a directory change, clears the version list until
    // approval.
    if ( ! wfc.isApproved() )
      _spinner.resetValues(new Vector(0));
  }

  private void setPropertyText(final EditorFile file) {
    // Null clears the text at once, without going through the event queue.
    if (file == null) {
      _text.setText("");
      return;
    }
    if ( ! isVisible() || ! isShowing() ) return;
    final StringBuffer sb = new StringBuffer();

    // The property query runs later on the event thread, so the text appears after this method
    // returns.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // restrict to known properties
          Vector propnames = new Vector();
          propnames.add(new PropertyName(NS, "Title"));
          propnames.add(new PropertyName(NS, "tmp-comment"));
          propnames.add(new PropertyName(NS, "tmp-creator-displayname"));
          propnames.add(new PropertyName(NS, "Description"));
          propnames.add(new PropertyName("DAV:", "getlastmodified"));
          propnames.add(new PropertyName("DAV:", "label-name-set"));
          // Only these six properties are requested; a null result leaves the previous text in
          // place.
          Collection returnedprops = file.getProperties(propnames);
          if ( returnedprops == null ) return;
          Iterator i = returnedprops.iterator();
          while (i.hasNext()) {
              Property p = (Property)i.next();
              String prop = p.getPropertyAsString();
              if ( prop != null && prop.length() > 0 ) {
                  // Lines are built in the order the properties come back: a published label puts
                  // the published text first and turns the version label dark green, the
                  // modification date is appended as is, the creator ends with a blank line, the
                  // comment is prefixed and followed by a dash, and any other property shows as
                  // name and value.
                  if ( p.getName().endsWith("label-name-set") ) {
                      if ( p.toString().indexOf("published") > 0 ) {
                          sb.insert(0, PUBLISHED + "\n\n");
                          _spinner.setForegroundColor(Color.green.darker().darker());
                      }
                  } else if ( p.getName().endsWith("getlastmodified") )
                      sb.append(prop);
                  else if ( p.getName().endsWith("tmp-creator-displayname") )
                      sb.append(prop + "\n\n");
                  else if ( p.getName().endsWith("tmp-comment") )
                      sb.append("comment: " + prop + " - ");
                  else
                      sb.append(p.getName() + ": " + prop + "\n\n");
              }
          }
          _text.setText(sb.toString());
          _text.setCaretPosition(0);
        }
    });
    return;
  }

  /**
   * Without versioning only the properties are shown; otherwise the versions are fetched on the
   * event thread, and an empty or null list clears the spinner and the text.
   */
  private void updateVersionComponent(final EditorFile file) {
      if ( ! _hasVersioning ) {
          setPropertyText(file);
          return;
      }
      if ( ! isVisible() || ! isShowing() ) return;
      SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  if ( ! isShowing() ) return;
                  List v = file.getVersions();
                  if ( v == null || v.size() == 0 ) {
                      _spinner.resetValues(new Vector(0));
                      return;
                  }
                  _spinner.resetValues(v,file);
              }
          });
      return;
  }

  public Version getSelectedVersion() { return _spinner.getSelectedVersion(); }

  static class MySpinner extends JPanel {
      Version _selected;
      /**
       * -1 means the current version, shown as CURRENT_VERSION with _selected null; 0 and above
       * index into _values.
       */
      int _index;
      MyLabel _text;
      MyButtons _buttons;
      List _values;
      EditorFile _currentFile;
      private final FileInfoComponent fileInfo;

      public MySpinner(FileInfoComponent fileInfo) {
          this(fileInfo,new Vector(0));
      }
      public MySpinner(FileInfoComponent fileInfo, List v) {
          this.fileInfo = fileInfo;
          _selected = null;
          _index = -1;
          init();
          build();
          _values = v;
          updateButtons();
          _text.setText(CURRENT_VERSION);
      }
      
      private void init() {
          setLayout(new BorderLayout()); 
      }
      private void build() {
          _text = new MyLabel(fileInfo);
          _buttons = new MyButtons(fileInfo, this);
          add(_text, BorderLayout.CENTER);
          add(_buttons, BorderLayout.EAST);
      }
      public Version getSelectedVersion() { return _selected; }
      /**
       * Cycles backwards: with three versions, index -1 goes to 2, then 1, then 0, and up from 0
       * resets to -1, the current version.
       */
      protected void up() {
          if ( _index == 0 ) {
              resetValues(_values);
              return;
          }
          if ( _index > 0 ) 
              _index--;
          else // _index == -1
              _index = _values.size() -1;
          _selected = (Version)_values.get(_index);
          _text.setText(_selected.getName());
          fileInfo.setPropertyText(getEditorFile(_selected));
          updateButtons();
      }
      /**
       * Cycles forwards: with three versions, -1 goes to 0, 1, 2, and stepping past 2 resets to
       * the current version, since resetValues sets the index back to -1.
       */
      protected void down() {
          _index++;
          if ( _index == _values.size() ) {
              _index = 0;
              resetValues(_values);
          } else {
              _selected = (Version)_values.get(_index);
              _text.setText(_selected.getName());
              fileInfo.setPropertyText(getEditorFile(_selected));
          }
          updateButtons();
      }
      /**
       * Clears the selection; an empty list blanks the label and text, otherwise the label shows
       * CURRENT_VERSION and the remembered file's properties.
       */
      protected void resetValues(List v) {
          _selected = null;
          _index = -1;
          _values = v;
          if ( v.size() == 0 ) {
              _text.setText("");
              fileInfo.setPropertyText(null);
          }
          else {
              _text.setText(CURRENT_VERSION);
              if ( _currentFile != null )
                  fileInfo.setPropertyText(_currentFile);
          }
          updateButtons();
      }
      /**
       * Remembers the file so later resets can show its properties again; the text is cleared when
       * it is not a regular file.
       */
      protected void resetValues(List v, EditorFile file) {
          _currentFile = file;
          resetValues(v);
          if ( file != null && file.isFile() )
              fileInfo.setPropertyText(file);
          else
              fileInfo.setPropertyText(null);
      }
      /**
       * Both arrows are enabled only when there is at least one version.
       */
      private void updateButtons() {
          int max = _values.size();
          boolean enabled = max > 0;
          _buttons.up.setEnabled(enabled);
          _buttons.down.setEnabled(enabled);
      }
      /**
       * Resolves a version through the server of the chooser's current selection, which before
       * approval is the plain file.
       */
      private EditorFile getEditorFile(Version v) {
          DAVEditorFile file = (DAVEditorFile)(fileInfo._jfc.getSelectedFile());
          DAVServer server = file.getServer();
          DAVEditorFile vfile = server.getNode(file.getPath(), v);
          return vfile;
      }
      protected void setForegroundColor(Color c) { _text.setForeground(c); }
      protected String getText() { return _text.getText(); }
  }

  static class MyLabel extends JTextField {
      
      public MyLabel(FileInfoComponent fileInfo) {
          init();
      }
      private void init() {
          setBorder(new EmptyBorder(EMPTY_INS));
          setEditable(false);
          setBackground(BG);
          setFont(_font);
      }
      /**
       * Kept out of keyboard focus traversal.
       */
      public boolean isFocusTraversable() { return false; }
      /**
       * Each new text resets the colour to black, so the published colour has to be applied after
       * the text is set.
       */
      public void setText(String text) {
          super.setText(text);
          setForeground(Color.black);
      }
  }

  static class MyButtons extends JPanel {
      MySpinner _spin; 
      JButton up, down;
      
      public MyButtons(FileInfoComponent fileInfo, MySpinner spinner) {
          _spin = spinner;
          init();
          build();
      }
      private void init() {
          // Two rows: the up arrow above the down arrow.
          setLayout(new GridLayout(2, 1));
      }
      private void build() {
          up = new BasicArrowButton(BasicArrowButton.NORTH);
          up.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                      _spin.up();
                  }
              });
          down = new BasicArrowButton(BasicArrowButton.SOUTH);
          down.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                      _spin.down();
                  }
              });
          setPreferredSize(new Dimension(14, 14));
          add(up);
          add(down);
      }
  }
}
