/*
 * Shows a small modal dialog where the user types or picks a directory for saving a PDF, then
 * confirms with the OK button relabelled "Salvar". The browse button opens a directory-only
 * chooser, which starts in the typed directory when it exists and writes the chosen absolute path
 * back into the text field. Confirmation goes through acaoOk, which accepts only a path that
 * Funcoes.diretorioExiste reports as existing. Callers can preset the path with setCaminho and
 * read the result with getCaminho.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SalvarPdf extends AbstractDialogoOKCancelar {

	private JLabel labelCaminho = new JLabel("Caminho do documento:");
	private TTextField textCaminho = new TTextField();
	private JButton buttonCaminho = ComponenteFactory.novoJButton(this, true);

	private static final String titulo = "Salvar PDF";

	/**
	 * A Dialog parent uses the Dialog constructor and anything else is cast to Frame. An object of
	 * another type throws ClassCastException, while null passes the cast.
	 */
	public static SalvarPdf novaInstancia(Object pai) {
		if (pai instanceof Dialog) {
			return new SalvarPdf((Dialog) pai, titulo);
		} else {
			return new SalvarPdf((Frame) pai, titulo);
		}
	}

	public SalvarPdf(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	public SalvarPdf(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	private void montaTela() {
		setSize(new Dimension(370,95));
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(getOwner());
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		labelCaminho.setMinimumSize(labelCaminho.getPreferredSize());
		labelCaminho.setMaximumSize(labelCaminho.getPreferredSize());
		// The one-pixel preferred width keeps the field from sizing itself to its text. Its real
		// width comes from the HORIZONTAL fill with weightx 1.0, which gives it all the spare
		// width in the row.
		textCaminho.setPreferredSize(new Dimension(1, 20));
		buttonCaminho.setPreferredSize(new Dimension(20, 20));
		buttonCaminho.setMinimumSize(buttonCaminho.getPreferredSize());
		buttonCaminho.setMaximumSize(buttonCaminho.getPreferredSize());
		buttonCaminho.setFocusable(true);
		montaListeners();
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridheight = 1;

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		getPanelCentral().add(labelCaminho,c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx++;
		c.weightx = 1.0;
		// A ten-pixel left inset separates the label from the field. The insets are reset to zero
		// before the button is added, so the button sits flush against the field.
		c.insets = new Insets(0,10,0,0);
		getPanelCentral().add(textCaminho,c);

		c.fill = GridBagConstraints.NONE;
		c.gridx ++;
		c.weightx = 0.0;
		c.insets = new Insets(0,0,0,0);
		getPanelCentral().add(buttonCaminho,c);
	}

	public void setCaminho(String caminho) {
		// The pattern is two backslashes in the actual string, so each doubled backslash collapses
		// to one: C:\\dados becomes C:\dados. A null path throws NullPointerException.
		caminho = caminho.replace("\\\\", "\\");
		textCaminho.setText(caminho);
	}
	public String getCaminho(){
		return textCaminho.getText();
	}

	private void montaListeners() {

		buttonCaminho.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser("Diretório de integração");
				file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				if (!textCaminho.getText().isEmpty()
						&& Funcoes.diretorioExiste(textCaminho.getText())) {
					// The chooser opens in the typed directory only when the field is non-empty
					// and the directory exists. Otherwise it keeps its own starting directory.
					file.setCurrentDirectory(new File(textCaminho.getText()));
				}
				// Cancelling or an error leaves the field unchanged.
				if (file.showSaveDialog(getParent()) != JFileChooser.APPROVE_OPTION) {
					return;
				}

				textCaminho.setText(file.getSelectedFile().getAbsolutePath());
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				ScreenUtil.requisitarFoco(buttonCaminho);
			}
		});

	}

	@Override
	protected boolean acaoOk() {
		// Shows a warning and returns false when the typed path is not an existing directory;
		// otherwise it returns true.
		if(!Funcoes.diretorioExiste(textCaminho.getText())) {
			Funcoes.mensagem(getOwner(), "Caminho informado não foi encontrado.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
}
