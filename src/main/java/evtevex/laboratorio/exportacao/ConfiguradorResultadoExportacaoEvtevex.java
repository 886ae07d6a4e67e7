/*
 * Modal dialog that collects FTP connection data (IP, directory, port, user and password) and
 * converts it to and from an XML string. Either constructor runs montaTela, which lays out five
 * label and field rows in a GridBag inside the central panel of the inherited OK/Cancel dialog.
 * Callers fill the fields from earlier settings with setXml and read them back with getXml.
 * actionPerformed raises the inherited ok flag when the inherited OK button fires. The five text
 * fields are the only state these methods share.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorResultadoExportacaoEvtevex extends AbstractDialogoOKCancelar implements ActionListener
{
	public static final String EXPORTAR_TEXTO = "exportartexto";
	
	private final int COLUNA_CAMPO = 0;
	private final int COLUNA_ALTERNATIVO = 1;
	private final int COLUNA_DETALHES = 2;
	private final int COLUNA_DETALHES_VALOR = 0;
	private final int COLUNA_DETALHES_TROCA = 1;

	private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40, 20));
	private JLabel labelLink = new JLabel("IP:");
	private JLabel labelPorta = new JLabel("Porta:");
	private JLabel labelDiretorio = new JLabel("Diretório:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelSenha = new JLabel("Senha:");
	
	private TTextField textLink = new TTextField(50);
	private TTextField textPorta = new TTextField(15);
	private TTextField textDiretorio = new TTextField(100);
	private TTextField textUsuario = new TTextField(30);
	private TTextField textSenha = new TTextField(30);
	
	private int editandoLinha = -1;
	
	/**
	 * Picks the constructor by the runtime type of pai. Anything that is not a Dialog is cast to
	 * Frame, so a null pai reaches the Frame constructor and any other type throws
	 * ClassCastException.
	 */
	public static ConfiguradorResultadoExportacaoEvtevex novaInstancia(Object pai) {
		if(pai instanceof Dialog) {
			return new ConfiguradorResultadoExportacaoEvtevex((Dialog)pai, "Configurações de exportação");
		}
		else {
			return new ConfiguradorResultadoExportacaoEvtevex((Frame)pai, "Configurações de exportação");
		}
	}
	
	public ConfiguradorResultadoExportacaoEvtevex(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	public ConfiguradorResultadoExportacaoEvtevex(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	private void montaTela() {
		
		// The size is fixed and the dialog is modal, so showing it blocks the caller until it is
		// closed.
		setSize(new Dimension(400, 200));
		setResizable(false);
		setModal(true);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder("Dados do FTP"));
		
		// One constraints object is reused for every row, so each row resets gridx, weightx, fill
		// and anchor; values left unset carry over from the row before.
		GridBagConstraints c = new GridBagConstraints();
		
		// Link
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		// Setting both preferred and minimum size keeps the label width when the panel has less
		// room.
		labelLink.setPreferredSize(new Dimension(40, 20));
		labelLink.setMinimumSize(new Dimension(40, 20));
		panel.add(labelLink, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textLink, c);
		
		// Diretorio
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		labelDiretorio.setPreferredSize(new Dimension(60, 20));
		labelDiretorio.setMinimumSize(new Dimension(60, 20));
		panel.add(labelDiretorio, c);
		
		c.gridx++;
		// gridwidth is never reset afterwards, so every later field also spans the rest of its
		// row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textDiretorio, c);
		
		// Porta
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		labelPorta.setPreferredSize(new Dimension(50, 20));
		labelPorta.setMinimumSize(new Dimension(50, 20));
		panel.add(labelPorta, c);
		
		c.gridx++;
		c.weightx = 1;
		// fill is still NONE from the label, so weightx 1 widens only the cell; the field keeps
		// its 50 pixel width, anchored west.
		textPorta.setPreferredSize(new Dimension(50, 20));
		textPorta.setMinimumSize(new Dimension(50, 20));
		panel.add(textPorta, c);
		
		// Usuario
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		labelUsuario.setPreferredSize(new Dimension(50, 20));
		labelUsuario.setMinimumSize(new Dimension(50, 20));
		panel.add(labelUsuario, c);
		
		c.gridx++;
		c.weightx = 1;
		textUsuario.setPreferredSize(new Dimension(120, 20));
		textUsuario.setMinimumSize(new Dimension(120, 20));
		panel.add(textUsuario, c);
		
		// Senha
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		labelSenha.setPreferredSize(new Dimension(50, 20));
		labelSenha.setMinimumSize(new Dimension(50, 20));
		panel.add(labelSenha, c);
		
		c.gridx++;
		c.weightx = 1;
		textSenha.setPreferredSize(new Dimension(120, 20));
		textSenha.setMinimumSize(new Dimension(120, 20));
		panel.add(textSenha, c);
		
		// Centring comes after setSize so the position is computed from the final dimensions.
		ScreenUtil.centralizar(this);
	}
	
	/**
	 * Writes the five children in the order link, diretorio, porta, usuario, senha, each trimmed,
	 * so a field holding " user " is written as "user".
	 */
	public String getXml() {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("configuracaoResultadoExportacaoEvtevex");
		xml.escrever("link", textLink.getText().trim());
		xml.escrever("diretorio", textDiretorio.getText().trim());
		xml.escrever("porta", textPorta.getText().trim());
		xml.escrever("usuario", textUsuario.getText().trim());
		xml.escrever("senha", textSenha.getText().trim());
		try {
			xml.fechar("configuracaoResultadoExportacaoEvtevex");
		} catch (XMLStringBuilderException e) {
			// The failure is only reported; the method still returns whatever getXML produces for
			// the unclosed element.
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar a configuração de resultado." + e.getMessage(), e.getStackTrace());
		}
		return xml.getXML();
	}
	
	/**
	 * Reads back the tags getXml writes. Each value is looked up by tag name, so child order in
	 * the input does not matter.
	 */
	public void setXml(String xml) {
		// When textoVazio accepts the input, the fields keep their current text instead of being
		// cleared.
		if(!Funcoes.textoVazio(xml)) {
			String link = StringUtil.getValor(xml, "link");
			String porta = StringUtil.getValor(xml, "porta");
			String diretorio = StringUtil.getValor(xml, "diretorio");
			String usuario = StringUtil.getValor(xml, "usuario");
			String senha = StringUtil.getValor(xml, "senha");
			textLink.setText(link);
			textPorta.setText(porta);
			textDiretorio.setText(diretorio);
			textUsuario.setText(usuario);
			textSenha.setText(senha);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The flag is set before the superclass handles the event, so it is already true while
		// that handling runs.
		if(e.getSource() == buttonOK) {
		    ok = true;
        }
		super.actionPerformed(e);
	}
}
