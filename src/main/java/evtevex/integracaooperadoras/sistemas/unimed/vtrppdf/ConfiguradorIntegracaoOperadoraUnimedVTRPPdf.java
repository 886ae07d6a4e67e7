/*
 * Dialog for editing a health plan's VTRP PDF integration settings: the integration key, the web
 * service address and the current batch number, plus a button that opens the exam grouping setup.
 * setXML fills the fields from a saved XML only when its protocolo matches VTRP_PDF, and it takes
 * the batch number from the database sequence rather than from the XML. getXML writes the fields
 * back inside an integracaooperadora element. The grouping list is shared state: it is handed in
 * at construction, replaced by whatever the grouping dialog returns, and read back through the
 * getter. acaoOk validates the fields before OK is accepted.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrppdf;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.ConfiguradorAgrupamentoUnimedVTRP;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.ConfiguradorAgrupamentoUnimedVTRPModel;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ConfiguradorIntegracaoOperadoraUnimedVTRPPdf extends AbstractDialogoOKCancelar {

	/**
	 * Tag names used both to write the configuration in getXML and to read it back in setXML.
	 */
	public static final String TAG_CODIGO_LOTE = "codigoLote";
	public static final String TAG_SENHA = "senha";
	public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
	public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";

	private static final String AGRUPAMENTO_EXAME = "Agrupamento de Exames";

	private String xml = null;
	private JLabel labelCodigoLote = new JLabel("Número do lote atual:");
	private JLabel labelSenha = new JLabel("Chave de integração:");
	private JLabel labelWebService = new JLabel("Web Services:");
	private TTextField textLote = new TTextField(10, TTextField.INTEIRO);
	private TTextField textSenha = new TTextField(200);
	protected TTextField textEndWebService = new TTextField(300, TTextField.TEXTO);
	private JButton buttonAgrupamentoEx = new JButton("Agrupamento de exames");
	
	private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel = new ArrayList<>();

	/**
	 * The parent must be a Dialog or a JFrame, because any other Window is cast to JFrame and
	 * fails the cast.
	 */
	public static ConfiguradorIntegracaoOperadoraUnimedVTRPPdf novaInstancia(Window pai, int codigoConvenio, 
			ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
		if (pai instanceof Dialog) {
			return new ConfiguradorIntegracaoOperadoraUnimedVTRPPdf((Dialog) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
		} else {
			return new ConfiguradorIntegracaoOperadoraUnimedVTRPPdf((JFrame) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
		}
	}
	
	/**
	 * montaTela runs before the list field is assigned, which works because the button listener
	 * reads the field when it is clicked, not when it is registered.
	 */
	private ConfiguradorIntegracaoOperadoraUnimedVTRPPdf(Dialog pai, int codigoConvenio, 
			ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
		super(pai, "Configurando integração Unimed VTRP");
		montaTela(codigoConvenio);
		this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
	}

	private ConfiguradorIntegracaoOperadoraUnimedVTRPPdf(JFrame pai, int codigoConvenio, 
			ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
		super(pai, "Configurando integração Unimed VTRP");
		montaTela(codigoConvenio);
		this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
	}

	/**
	 * The field is left holding the full XML, while the parameter is narrowed to the inner
	 * integracaooperadora content. A field is overwritten only when a non-empty value is found, so
	 * missing tags keep whatever the field held before.
	 */
	public void setXML(Statement st, String xml) {
		this.xml = xml;
		if (!Funcoes.textoVazio(xml) && StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP_PDF.getDescricao())) {
			xml = StringUtil.getValor(xml, "integracaooperadora");  
			if (!Funcoes.textoVazio(xml)) {
				// The batch number comes from the live sequence, not from the codigoLote tag that
				// getXML writes.
				String aux = getSequenceUnimedVTRP(st);
				if (!Funcoes.textoVazio(aux)) {
					textLote.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_SENHA);
				if (!Funcoes.textoVazio(aux)) {
					textSenha.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_ENDERECO_WEBSERVICE);
				if (!Funcoes.textoVazio(xml)) {
					textEndWebService.setText(aux);
				}
			}
		}
	}

	/**
	 * Reads last_value of unimedvtrp_sequence as text. It returns null when there is no row or
	 * when the query throws, and setXML then leaves the batch field unchanged.
	 */
	private String getSequenceUnimedVTRP(Statement st) {
		try {
			ResultSet rs = st.executeQuery("SELECT last_value as codigo FROM unimedvtrp_sequence;");
			if (!rs.next()) {
				return null;
			}
			return String.valueOf(rs.getLong("codigo"));
		} catch (Exception e) {
			return null;
		} 

	}


	private void montaListeners(int codigoConvenio) {
		buttonAgrupamentoEx.addActionListener(e->{
			// The grouping dialog opens with the Laboratorio instance as parent and receives the
			// current list. Once setVisible(true) returns, that dialog's list replaces this one,
			// so callers of the getter see the edited result.
			ConfiguradorAgrupamentoUnimedVTRP agrupamento = ConfiguradorAgrupamentoUnimedVTRP.novaInstancia(Laboratorio.getInstancia(), codigoConvenio, arrayConfiguradorAgrupUnimedModel);
			agrupamento.setVisible(true);
			arrayConfiguradorAgrupUnimedModel = agrupamento.getArrayConfiguradorAgrupUnimed();
		});
	}

	public ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> getArrayConfiguradorAgrupUnimedModel() {
		return arrayConfiguradorAgrupUnimedModel;
	}

	public void setArrayConfiguradorAgrupUnimedModel(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
		this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
	}

	/**
	 * Produces integracaooperadora holding protocolo, codigoLote, senha and enderecoWebService,
	 * with values taken as typed. If closing the element fails, an error message is shown and null
	 * is returned.
	 */
	public String getXML(Statement st) {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("integracaooperadora");
		xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP_PDF.getDescricao());
		xml.escrever(TAG_CODIGO_LOTE, textLote.getText());
		xml.escrever(TAG_SENHA, textSenha.getText());
		xml.escrever(TAG_ENDERECO_WEBSERVICE, textEndWebService.getText());

		try {
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(ConfiguradorIntegracaoOperadoraUnimedVTRPPdf.this, "Não foi possível criar o XML de configuração.", e.getStackTrace());
			return null;
		}

		return xml.getXML();
	}

	/**
	 * Monta a tela
	 */
	private void montaTela(int codigoConvenio) {
		// Fixed 480x170 size, centred on screen.
		setResizable(false);
		setSize(new Dimension(480, 170));
		ScreenUtil.centralizar(this);

		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		// Column 0 holds the three labels in rows 0 to 2: key, web service, then batch.
		getPanelCentral().add(labelSenha, c);
		c.gridy++;
		getPanelCentral().add(labelWebService, c);
		c.gridy++;
		getPanelCentral().add(labelCodigoLote, c);

		c.gridy = 0;
		c.gridx = 1;
		c.weightx = 0.0D;
		c.fill = GridBagConstraints.NONE;
		// gridx ends at 2, so the text fields sit in column 2, span two columns and take all extra
		// horizontal space.
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0D;
		c.gridwidth = 2;
		textSenha.setPreferredSize(new Dimension(20, 20));
		textSenha.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textSenha, c);
		c.gridy++;
		textEndWebService.setPreferredSize(new Dimension(20, 20));
		textEndWebService.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textEndWebService, c);
		c.gridy++;
		textLote.setPreferredSize(new Dimension(20, 20));
		textLote.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textLote, c);

		// Row 3 gets an empty label that absorbs extra vertical space. The grouping button is then
		// added to the same cell with 160 px of extra internal width.
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0D;
		getPanelCentral().add(new JLabel(), c);
		c.fill = GridBagConstraints.EAST;
		c.ipadx = 160;
		buttonAgrupamentoEx.setPreferredSize(new Dimension(20, 200));
		buttonAgrupamentoEx.setMinimumSize(new Dimension(20, 200));
		getPanelCentral().add(buttonAgrupamentoEx, c);

		montaListeners(codigoConvenio);
	}

	@Override
	protected boolean acaoOk() {
		if (Funcoes.textoVazio(textLote)) {
			Funcoes.mensagem(this, "O numero do lote atual deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textLote);
			return false;
		} else if (Integer.parseInt(textLote.getText()) < 1) {
			Funcoes.mensagem(this, "O numero do lote atual deve ser maior que zero.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textLote);
			return false;
		} else if (Funcoes.textoVazio(textSenha)) {
			Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSenha);
			return false;
		} else if (Funcoes.textoVazio(textEndWebService)) {
			Funcoes.mensagem(this, "Informe o campo web services.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textEndWebService);
			return false;
		}
		return true;
	}
}
