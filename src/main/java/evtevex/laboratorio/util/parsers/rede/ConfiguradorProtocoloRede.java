/*
 * Builds the configuration dialog for the Rede laboratory protocol, with fields for company,
 * laboratory, batch number, an optional code range and a label template, and turns them into one
 * XML string and back again. Construction calls iniciar, which lays out the inherited central
 * panel and wires the layout button. getXML and setXML use the same tag constants, so a string
 * produced by one can be read back by the other. acaoOk is the validation gate: it checks the
 * required fields first and then the range fields, showing a message for range errors and
 * returning false silently for missing required fields.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConfiguradorProtocoloRede extends AbstractConfiguradorProtocolo {

	//EXTRAS DE PROTOCOLO E SUAS CONFIGURACOES
	public static final String MODELO_ETIQUETA = "modeloEtiqueta";

	/**
	 * Each key below is written as a tag by getXML and read by setXML, so renaming one makes
	 * existing stored configurations lose that value.
	 */
	public static final String LABORATORIO = "laboratorio";
	public static final String LOTE = "lote";
	public static final String EMPRESA = "empresa";
	public static final String UTILIZA_FAIXA = "utilizaFaixa";
	public static final String FAIXA_INICIAL = "faixaInicial";
	public static final String FAIXA_FINAL = "faixaFinal";
	public static final String ULTIMA_FAIXA = "ultimaFaixa";

	/**
	 * Company and laboratory fields take text; the range fields use the integer variant of
	 * TTextField, and their contents are later passed to Integer.parseInt.
	 */
	protected JTextField textEmpresa = new TTextField(3,TTextField.TEXTO);
	protected JTextField textLaboratorio = new TTextField(3,TTextField.TEXTO);
	protected JCheckBox checkUtilizaFaixa = new JCheckBox();
	protected JTextField textFaixaInicial = new TTextField(12,TTextField.INTEIRO);
	protected JTextField textFaixaFinal = new TTextField(12,TTextField.INTEIRO);
	protected JTextField textUltimaFaixa = new TTextField(12,TTextField.INTEIRO);
	protected JButton buttonLayout = new JButton("Configurar layout");
	/**
	 * Label template text as returned by EditorTermica; it starts empty and is replaced only when
	 * the editor closes with ok.
	 */
	String modeloEtq = "";

	@Override
	public int getNumeroLote() {
		// Returns 0 for an empty batch field; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (Funcoes.textoVazio(textLote)) return 0;
		return Integer.parseInt(textLote.getText());
	}

	public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
		// Picks the constructor that matches the owner type; any owner that is neither a Frame nor
		// a Dialog gets null, so callers must check the result.
		if (pai instanceof Frame)
			return new ConfiguradorProtocoloRede((Frame) pai, "Laboratório Rede", codigoLaboratorio, filial);
		else if (pai instanceof Dialog) return new ConfiguradorProtocoloRede((Dialog) pai, "Laboratório Rede", codigoLaboratorio,
				filial);
		return null;
	}

	public ConfiguradorProtocoloRede(Frame pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	public ConfiguradorProtocoloRede(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		iniciar();
	}

	@Override
	public String getXML() {
		// Produces one wrapper element with every field inside it, even empty ones; for example a
		// cleared checkbox is written as the text false under the utilizaFaixa key.
		StringBuilder bui = new StringBuilder("<rede>");

		bui.append(StringUtil.getTag(LABORATORIO, textLaboratorio.getText()));
		bui.append(StringUtil.getTag(LOTE, textLote.getText()));

		bui.append(StringUtil.getTag(EMPRESA, textEmpresa.getText()));
		bui.append(StringUtil.getTag(UTILIZA_FAIXA, checkUtilizaFaixa.isSelected() ? "true" : "false"));
		bui.append(StringUtil.getTag(FAIXA_INICIAL, textFaixaInicial.getText()));
		bui.append(StringUtil.getTag(FAIXA_FINAL, textFaixaFinal.getText()));
		bui.append(StringUtil.getTag(ULTIMA_FAIXA, textUltimaFaixa.getText()));

		bui.append(StringUtil.getTag(MODELO_ETIQUETA, modeloEtq));

		return bui.append("</rede>").toString();
	}

	@Override
	public void setXML(String xml, boolean verificarMaiorLote) {
		if (xml != null) {
			// Narrows the input to the content of the rede wrapper before reading each field, so
			// the tags must sit inside that element.
			xml = StringUtil.getValor(xml, "rede");

			textLaboratorio.setText(StringUtil.getValor(xml, LABORATORIO));
			textLote.setText(StringUtil.getValor(xml, LOTE));

			textEmpresa.setText(StringUtil.getValor(xml, EMPRESA));
			// Only the exact text true ticks the checkbox; any other value leaves it cleared.
			checkUtilizaFaixa.setSelected(StringUtil.getValor(xml, UTILIZA_FAIXA).equals("true"));
			textFaixaInicial.setText(StringUtil.getValor(xml, FAIXA_INICIAL));
			textFaixaFinal.setText(StringUtil.getValor(xml, FAIXA_FINAL));
			textUltimaFaixa.setText(StringUtil.getValor(xml, ULTIMA_FAIXA));

			modeloEtq = StringUtil.getValor(xml, MODELO_ETIQUETA);

		}
	}

	private void iniciar() {
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

		// The same 40x20 size is applied to every label and the button as both minimum and
		// maximum, so GridBagLayout cannot grow them past it.
		Dimension d = new Dimension(40, 20);
		JLabel labelLaboratorio = ComponenteFactory.novoJLabel("Laboratório:", d);
		JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", d);
		JLabel labelEmpresa = ComponenteFactory.novoJLabel("Empresa:", d);
		JLabel labelUtilizaFaixa = ComponenteFactory.novoJLabel("Sequência de envio:", d);
		JLabel labelFaixa = ComponenteFactory.novoJLabel("Faixa:", d);
		JLabel labelUltimaFaixa = ComponenteFactory.novoJLabel("Último código enviado:", d);

		labelLaboratorio.setMaximumSize(d);
		labelLaboratorio.setMinimumSize(d);
		labelLote.setMaximumSize(d);
		labelLote.setMinimumSize(d);
		labelEmpresa.setMaximumSize(d);
		labelEmpresa.setMinimumSize(d);
		labelUtilizaFaixa.setMaximumSize(d);
		labelUtilizaFaixa.setMinimumSize(d);
		labelFaixa.setMaximumSize(d);
		labelFaixa.setMinimumSize(d);
		labelUltimaFaixa.setMaximumSize(d);
		labelUltimaFaixa.setMinimumSize(d);
		buttonLayout.setMinimumSize(d);
		buttonLayout.setMaximumSize(d);

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 1;

		// Each row places a one-column label at gridx 0 and a field spanning three columns, except
		// the range row, which fills those three columns with start, the "a" separator and end.
		getPanelCentral().add(labelEmpresa, cons);
		cons.gridx++;
		cons.gridwidth = 3;
		getPanelCentral().add(textEmpresa, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(labelLaboratorio, cons);
		cons.gridx++;
		cons.gridwidth = 3;
		getPanelCentral().add(textLaboratorio, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(labelLote, cons);
		cons.gridx++;
		cons.gridwidth = 3;
		textLote.setHorizontalAlignment(SwingConstants.RIGHT);
		getPanelCentral().add(textLote, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(labelUtilizaFaixa, cons);
		cons.gridx++;
		cons.gridwidth = 3;
		getPanelCentral().add(checkUtilizaFaixa, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(labelFaixa, cons);
		cons.gridx++;
		// Start and end get weight 2 and the separator 0, so extra width goes to the two numbers;
		// weightx stays 2 for the rows added after this one.
		cons.weightx = 2;
		textFaixaInicial.setHorizontalAlignment(SwingConstants.RIGHT);
		getPanelCentral().add(textFaixaInicial, cons);
		cons.gridx++;
		cons.weightx = 0;
		getPanelCentral().add(new JLabel("a"), cons);
		cons.gridx++;
		cons.weightx = 2;
		textFaixaFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		getPanelCentral().add(textFaixaFinal, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(labelUltimaFaixa, cons);
		cons.gridx++;
		cons.gridwidth = 3;
		textUltimaFaixa.setHorizontalAlignment(SwingConstants.RIGHT);
		getPanelCentral().add(textUltimaFaixa, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		getPanelCentral().add(buttonLayout, cons);

		setSize(new Dimension(510, 280));
		setLocationRelativeTo(getParent());
		ScreenUtil.requisitarFoco(textEmpresa);

		buttonLayout.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a modal template editor limited to the listed data field names and
				// preloaded with the current template; modeloEtq changes only if the user
				// confirms, so a cancel keeps the old template.
				EditorTermica termica = new EditorTermica(Laboratorio.getInstancia(), "Configurando ", true);
				termica.setCamposBanco(new String [] { "requisicao", "nomePaciente", "material", "examesRede", "codEtiquetaRede" });
				termica.setDocumento(modeloEtq);
				termica.setVisible(true);
				if (termica.ok()) {
					modeloEtq = termica.getDocumento();
				}
			}
		});

	}

	@Override
	public boolean acaoOk() {
		// Company, laboratory and batch are required; when any is empty the method returns false
		// without showing a message.
		if (Funcoes.textoVazio(textEmpresa) || Funcoes.textoVazio(textLaboratorio) || Funcoes.textoVazio(textLote)) return false;
		// With the range enabled, start and end must both be filled and start must be strictly
		// lower, so 100 to 100 is rejected while 100 to 101 passes.
		if (checkUtilizaFaixa.isSelected() && (Funcoes.textoVazio(textFaixaInicial) || Funcoes.textoVazio(textFaixaFinal)
				|| Integer.parseInt(textFaixaInicial.getText()) >= Integer.parseInt(textFaixaFinal.getText()))) {
			Funcoes.mensagem(this, "Valor da faixa não preenchida ou inicial maior que a final!", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		// This check runs only after the one above has passed, so both range ends are known to be
		// filled numbers here; the last code sent must lie within the range, ends included, so for
		// 100 to 200 the value 200 passes and 201 fails.
		if (checkUtilizaFaixa.isSelected()
				&& (Funcoes.textoVazio(textUltimaFaixa)
						|| Integer.parseInt(textUltimaFaixa.getText()) > Integer.parseInt(textFaixaFinal.getText()) || Integer
						.parseInt(textUltimaFaixa.getText()) < Integer.parseInt(textFaixaInicial.getText()))) {
			Funcoes.mensagem(this, "Última faixa não preenchida ou fora do intervalo!", Funcoes.MENSAGEM_ERRO);
			return false;

		}
		return true;
	}

}
