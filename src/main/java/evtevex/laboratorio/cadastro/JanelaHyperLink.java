/*
 * Shows a dialog that collects a web address and whether the link is shown as text or as an image
 * picked from disk. Two radio buttons switch modes by enabling either the display-text field or
 * the clickable image label. Clicking the enabled label opens a file chooser and loads the chosen
 * image as its icon. Pressing OK checks that the address is filled and, in image mode, that an
 * image was loaded, before the base class closes the dialog. Results are then read through
 * getLink, getNomeLink and getImagem.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JanelaHyperLink extends AbstractDialogoOKCancelar {

	private JLabel labelTitulo = new JLabel("Texto para exibição:");
	private JLabel labelTexto = new JLabel("Endereço web:");
	
	private JTextField textNomeLink    = new JTextField();
	private JTextField textLink    = new JTextField();

	private JLabel img = new JLabel("Clique para adicionar imagem");
	/**
	 * Starts as an empty ImageIcon whose getImage() is null; actionPerformed uses that null to
	 * detect that no image was chosen.
	 */
	private ImageIcon imagem = new ImageIcon();
	
	private JRadioButton radioTextButton  = new JRadioButton("Texto", false);
	private JRadioButton radioImageButton = new JRadioButton("Imagem", false);

	public JanelaHyperLink(Frame pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	public JanelaHyperLink(Dialog pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, including null.
	 */
	public static JanelaHyperLink getInstancia(Object pai, String titulo) {
		if (pai instanceof Frame) return new JanelaHyperLink((Frame)pai, titulo);
		else if (pai instanceof Dialog) return new JanelaHyperLink((Dialog)pai, titulo);

		return null;
	}

	public void iniciar() {

		// Row 0 holds the address label and field; rows 1 and 2 hold the text-mode and image-mode
		// panels, each spanning both columns.
		JPanel panelCampos = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCampos.add(labelTexto, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 1;
		panelCampos.add(textLink, c);

		c.gridy = 1;
		c.gridx = 0;
		c.gridwidth = 2;
		c.insets = new Insets(1,1,1,1);
		JPanel panelTexto = new JPanel(new BorderLayout());
		panelTexto.setBorder(new TitledBorder(""));
		// Text mode is the starting state, matching the image label being disabled further down.
		radioTextButton.setSelected(true);
		panelTexto.add(radioTextButton, BorderLayout.WEST);
		ButtonGroup grup = new ButtonGroup();
		grup.add(radioImageButton);
		grup.add(radioTextButton);
		JPanel panelCampoTexto = new JPanel(new FlowLayout());
		// FlowLayout uses preferred sizes, so without this fixed 300-pixel width the column-less
		// text field would shrink to almost nothing.
		textNomeLink.setPreferredSize(new Dimension(300, 20));
		panelCampoTexto.add(labelTitulo);
		panelCampoTexto.add(textNomeLink);
		panelTexto.add(panelCampoTexto, BorderLayout.SOUTH);
		panelCampos.add(panelTexto, c);

		c.gridy = 2;
		c.gridx = 0;
		c.insets = new Insets(1,1,1,1);
		JPanel panelImagem = new JPanel(new BorderLayout());
		panelImagem.setBorder(new TitledBorder(""));
		panelImagem.add(radioImageButton, BorderLayout.WEST);
		c.fill = GridBagConstraints.HORIZONTAL;
		img.setBorder(new TitledBorder(""));
		img.setHorizontalAlignment(JLabel.CENTER);
		img.setPreferredSize(new Dimension(300, 100));
		img.setEnabled(false);
		panelImagem.add(img, BorderLayout.SOUTH);
		panelCampos.add(panelImagem, c);

		// Entering image mode disables the display-text field and enables the image label so
		// clicks on it open the chooser.
		radioImageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioTextButton.setSelected(false);
				textNomeLink.setEnabled(false);
				img.setEnabled(true);
			}
		});

		radioTextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioImageButton.setSelected(false);
				textNomeLink.setEnabled(true);
				img.setEnabled(false);
			}
		});

		img.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks are ignored in text mode because the label is disabled then.
				if (!img.isEnabled()) return;
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
					if (imagem == null) imagem = new ImageIcon();
					// Loads the image from the chosen absolute path; picking again replaces the
					// image in the same icon.
					imagem.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
					img.setIcon(imagem);
					// Clearing the placeholder text and border leaves only the image visible in
					// the label.
					img.setText("");
					img.setBorder(null);
				}
			}
		});

		getPanelCentral().add(panelCampos, BorderLayout.NORTH);
		
		pack();
		// The fixed 480x300 size replaces whatever size pack() computed.
		setSize(new Dimension(480, 300));
		ScreenUtil.centralizar(this);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOK) {
			// An empty address blocks OK and moves focus to the address field; returning early
			// keeps the dialog open.
			if (Funcoes.textoVazio(textLink)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Endereço web não informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textLink);
				return;
			}
			else if (radioImageButton.isSelected() && imagem.getImage() == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Imagem não informada.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			// Reached only after both checks pass, so ok becomes true before the base class
			// handles the event.
			ok = (o == buttonOK);
		}
		super.actionPerformed(e);
	}

	public String getNomeLink() {
		if (Funcoes.textoVazio(textNomeLink)) return getLink();
		else return textNomeLink.getText();
	}

	public String getLink() {
		// Returns "" rather than the raw field contents whenever Funcoes.textoVazio reports the
		// address as empty.
		if (Funcoes.textoVazio(textLink)) return "";
		else return textLink.getText();
	}
	
	public Image getImagem() {
		// In text mode this returns null even if an image was loaded earlier, so callers can
		// branch on null to tell text links from image links.
		if (!radioImageButton.isSelected()) return null;
		return imagem.getImage();
	}
}
