package com.tellaro.webdav.ui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * Metal file chooser UI for DAV folders. Swing's "Look In" folder combo box would turn the current
 * DAV folder into a local java.io.File and make that the current directory, so a label showing the
 * folder's path stands in its place.
 */
public class MetalFileChooserUI extends javax.swing.plaf.metal.MetalFileChooserUI
{
	private JLabel pathLabel = new JLabel();
	private JToggleButton detailsButton;

	public MetalFileChooserUI(JFileChooser filechooser)
	{
		super(filechooser);
	}

	/**
	 * The combo box sits in the centre of the top panel, the view buttons end its button panel. Given
	 * a model of its own, the combo box no longer follows the folder.
	 */
	public void installComponents(JFileChooser fc)
	{
		super.installComponents(fc);
		Container topPanel = (Container) ((BorderLayout) fc.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		BorderLayout topLayout = (BorderLayout) topPanel.getLayout();
		JComboBox directoryComboBox = (JComboBox) topLayout.getLayoutComponent(BorderLayout.CENTER);
		directoryComboBox.setModel(new DefaultComboBoxModel());
		topPanel.remove(directoryComboBox);
		topPanel.add(pathLabel, BorderLayout.CENTER);
		Container buttons = (Container) topLayout.getLayoutComponent(BorderLayout.LINE_END);
		detailsButton = (JToggleButton) buttons.getComponent(buttons.getComponentCount() - 1);
	}

	public void setLabelText(String text)
	{
		pathLabel.setText(text);
	}

	public JToggleButton getDetailsButton()
	{
		return detailsButton;
	}
}
