/*
 * Builds a fixed-size dialog of six labelled inputs (two combos and four integer fields), fills
 * them from the configuration XML stored on the default branch, and turns the current values back
 * into that XML. Both constructors run montaTela, which lays out the rows, calls carregarCampos
 * and, unless validar is true, shows the dialog modally, so the constructor returns only after the
 * user closes it. Callers then read xmlConfiguracao, or call getPossuiCampoVazio and afterwards
 * getCampoSemConfiguracao to learn which required inputs are blank. With validar true the same
 * checks run on the stored values without showing anything.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Classe responsável por configurar os campos obrigatórios do resultado São Lucas.
 */
class ConfiguradorXml extends AbstractDialogoOKCancelar {

	private JLabel labelCodigoPrestadoraOperadora = new JLabel("Código do prestador na operadora:");
	private JLabel labelNumeroSequenciaGeracaoArquivo = new JLabel("Número de sequência de geração do arquivo:");
	private JLabel labelCodigoLocalColetaExame = new JLabel("Código do local de coleta do exame:");
	private JLabel labelCodigoConselhoProfissionalExecutante = new JLabel("Código conselho do profissional executante:");
	private JLabel labelNumeroConselhoProfissionalExecutante = new JLabel("Número conselho do profissional executante:");
	private JLabel labelUfConselhoProfissionalExecutante = new JLabel("UF do conselho do profissional executante:");
	private TTextField textCodigoPrestadoraOperadora = new TTextField(6, TTextField.INTEIRO);
	private TTextField textNumeroSequenciaGeracaoArquivo = new TTextField(6, TTextField.INTEIRO);
	private TTextField textCodigoLocalColetaExame = new TTextField(6, TTextField.INTEIRO);
	private TTextField textlNumeroConselhoProfissionalExecutante = new TTextField(6, TTextField.INTEIRO);
	/**
	 * Labels of blank required inputs, each with ':' turned into '.' and a trailing newline;
	 * rebuilt on each getPossuiCampoVazio call and returned directly by getCampoSemConfiguracao.
	 */
	private List<String> campoSemConfiguracao = new ArrayList<String>();
	/**
	 * Both combos list a single-space entry ahead of the constant values, so a new dialog has that
	 * entry selected until carregarCampos picks a stored value.
	 */
	private JComboBox comboConselho = new JComboBox(ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.CONSELHOS));
	private JComboBox comboEstado = new JComboBox(ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.ESTADOS));

	/**
	 * Cria uma nova instância de <code>ConfiguradorXml</code>.
	 */
	public static ConfiguradorXml novaInstancia(Object pai, boolean validar) {
		// Any owner that is not a Dialog is cast to Frame, so an owner of another type fails here
		// with ClassCastException, while a null owner goes to the Frame constructor.
		if (pai instanceof Dialog) {
			return new ConfiguradorXml((Dialog) pai, "Configurar Resultado São Lucas", validar);
		}
		return new ConfiguradorXml((Frame) pai, "Configurar Resultado São Lucas", validar);
	}

	/**
	 * Cria o diálogo de configuração.
	 */
	public ConfiguradorXml(Dialog pai, String titulo, boolean validar) {
		super(pai, titulo);
		// Failures while building or loading, such as reading the branch, are shown through
		// ErrorLogger instead of thrown, so the caller still gets a dialog, possibly with empty
		// fields.
		try {
			montaTela(validar);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Cria o diálogo de configuração.
	 */
	public ConfiguradorXml(Frame pai, String titulo, boolean validar) {
		super(pai, titulo);
		try {
			montaTela(validar);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Retorna as configurações em xml.
	 * 
	 * @return XML com as configurações.
	 */
	public String xmlConfiguracao() {
		// Elements follow a fixed order and are joined with tabs but no line breaks;
		// carregarCampos reads the same tag names back from the 'campos' element.
		StringBuilder xml = new StringBuilder();
		xml.append("<configSaoLucas>");
		xml.append("\t<campos>");
		// Combo values come from the selected item's text, so a combo left on its first entry
		// writes a single space.
		xml.append("\t\t<cpe>").append(comboConselho.getSelectedItem().toString()).append("</cpe>");
		xml.append("\t\t<clce>").append(textCodigoLocalColetaExame.getText()).append("</clce>");
		xml.append("\t\t<cpo>").append(textCodigoPrestadoraOperadora.getText()).append("</cpo>");
		xml.append("\t\t<npe>").append(textlNumeroConselhoProfissionalExecutante.getText()).append("</npe>");
		xml.append("\t\t<upe>").append(comboEstado.getSelectedItem().toString()).append("</upe>");
		xml.append("\t\t<nsga>").append(textNumeroSequenciaGeracaoArquivo.getText()).append("</nsga>");
		xml.append("\t</campos>");
		xml.append("</configSaoLucas>");
		return xml.toString();
	}

	/**
	 * Monta a tela.
	 */
	private void montaTela(boolean validar) throws Exception {
		setSize(new Dimension(390, 200));
		setResizable(false);
		// The text fields are created anew here with upper case enabled, replacing the instances
		// from the field declarations; these new instances are the ones added to the panel and
		// read by the other methods.
		textCodigoPrestadoraOperadora = new TTextField(6, TTextField.INTEIRO);
		textCodigoPrestadoraOperadora.setUpperCase(true);
		textNumeroSequenciaGeracaoArquivo = new TTextField(6, TTextField.INTEIRO);
		textNumeroSequenciaGeracaoArquivo.setUpperCase(true);
		textCodigoLocalColetaExame = new TTextField(6, TTextField.INTEIRO);
		textCodigoLocalColetaExame.setUpperCase(true);
		textlNumeroConselhoProfissionalExecutante = new TTextField(6, TTextField.INTEIRO);
		textlNumeroConselhoProfissionalExecutante.setUpperCase(true);

		GridBagConstraints layout = new GridBagConstraints();

		getPanelCentral().setLayout(new GridBagLayout());

		// The rows share one constraints object: each row puts the label in column 0 with weight 0
		// and no fill, then moves to column 1 with horizontal fill and weight 1 so only the input
		// stretches, and gridx-- with gridy++ returns to column 0 of the next row before the next
		// label.
		layout.insets = new Insets(1, 1, 0, 0);

		// Primeira linha (Código Conselho)
		layout.gridx = 0;
		layout.gridy = 0;
		layout.weightx = 0;
		layout.weighty = 0;
		layout.anchor = GridBagConstraints.WEST;
		getPanelCentral().add(labelCodigoConselhoProfissionalExecutante, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		comboConselho.setPreferredSize(new Dimension(100, 20));
		comboConselho.setMinimumSize(new Dimension(100, 20));
		getPanelCentral().add(comboConselho, layout);

		// Segunda linha (Número do conselho)
		layout.fill = GridBagConstraints.NONE;
		layout.weightx = 0;
		layout.gridy++;
		layout.gridx--;
		layout.insets = new Insets(1, 1, 0, 0);
		getPanelCentral().add(labelNumeroConselhoProfissionalExecutante, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		textlNumeroConselhoProfissionalExecutante.setPreferredSize(new Dimension(50, 20));
		textlNumeroConselhoProfissionalExecutante.setMinimumSize(new Dimension(50, 20));
		getPanelCentral().add(textlNumeroConselhoProfissionalExecutante, layout);

		// Terceira linha (UF conselho)
		layout.fill = GridBagConstraints.NONE;
		layout.weightx = 0;
		layout.gridy++;
		layout.gridx--;
		layout.insets = new Insets(1, 1, 0, 0);
		getPanelCentral().add(labelUfConselhoProfissionalExecutante, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		comboEstado.setPreferredSize(new Dimension(50, 20));
		comboEstado.setMinimumSize(new Dimension(50, 20));
		getPanelCentral().add(comboEstado, layout);

		// Quarta linha (código do local da coleta)
		layout.fill = GridBagConstraints.NONE;
		layout.weightx = 0;
		layout.gridy++;
		layout.gridx--;
		layout.insets = new Insets(1, 1, 0, 0);
		getPanelCentral().add(labelCodigoLocalColetaExame, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		textCodigoLocalColetaExame.setPreferredSize(new Dimension(50, 20));
		textCodigoLocalColetaExame.setMinimumSize(new Dimension(50, 20));
		getPanelCentral().add(textCodigoLocalColetaExame, layout);

		// Quinta linha (Código do prestador)
		layout.fill = GridBagConstraints.NONE;
		layout.weightx = 0;
		layout.gridy++;
		layout.gridx--;
		layout.insets = new Insets(1, 1, 0, 0);
		getPanelCentral().add(labelCodigoPrestadoraOperadora, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		textCodigoPrestadoraOperadora.setPreferredSize(new Dimension(50, 20));
		textCodigoPrestadoraOperadora.setMinimumSize(new Dimension(50, 20));
		getPanelCentral().add(textCodigoPrestadoraOperadora, layout);

		// Sexta linha (Número sequencia)
		layout.fill = GridBagConstraints.NONE;
		layout.weightx = 0;
		layout.gridy++;
		layout.gridx--;
		layout.insets = new Insets(1, 1, 0, 0);
		getPanelCentral().add(labelNumeroSequenciaGeracaoArquivo, layout);
		layout.gridx++;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.insets = new Insets(1, 0, 0, 1);
		// The sequence number is shown read-only; it is filled only from the stored XML and is not
		// among the checks in getPossuiCampoVazio.
		textNumeroSequenciaGeracaoArquivo.setEditable(false);
		textNumeroSequenciaGeracaoArquivo.setPreferredSize(new Dimension(50, 20));
		textNumeroSequenciaGeracaoArquivo.setMinimumSize(new Dimension(50, 20));
		getPanelCentral().add(textNumeroSequenciaGeracaoArquivo, layout);

		// An empty label in a final row with weighty 1 takes all leftover height, keeping the six
		// rows packed at the top of the fixed-size dialog.
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 1;
		layout.weighty = 1;
		layout.gridy++;
		layout.gridx--;
		getPanelCentral().add(new JLabel(), layout);

		// Loading has to follow the recreation of the text fields above, or the values would land
		// in components that are not on screen.
		carregarCampos();

		// Exibe a tela somente quando não é apenas validação
		if (!validar) {
			// A modal setVisible(true) blocks until the dialog is closed, so the constructor
			// returns only then; with validar true the dialog is never shown and the loaded values
			// can be checked at once.
			setModal(true);
			ScreenUtil.centralizar(this);
			setVisible(true);
		}

	}

	/**
	 * Carrega os campos a partir da configuração da filial padrão.
	 */
	private void carregarCampos() throws Exception {
		// Obtendo a configuração da filial padrão
		String xmlConfigurador = ((FilialBean) new FilialService().get(Variaveis.filialPadrao)).getConfigSaoLucas();
		// When the branch has no stored configuration every input keeps its initial value. Each
		// value is taken from the tag of the same name inside 'campos'; for the combos, a value
		// not in their list leaves the selection unchanged, as a non-editable JComboBox does.
		if (!Funcoes.textoVazio(xmlConfigurador)) {
			// Carregando os valores dos campos
			String campos = StringUtil.getValor(xmlConfigurador, "campos");
			comboConselho.setSelectedItem(StringUtil.getValor(campos, "cpe"));
			textCodigoLocalColetaExame.setText(StringUtil.getValor(campos, "clce"));
			textCodigoPrestadoraOperadora.setText(StringUtil.getValor(campos, "cpo"));
			textlNumeroConselhoProfissionalExecutante.setText(StringUtil.getValor(campos, "npe"));
			comboEstado.setSelectedItem(StringUtil.getValor(campos, "upe"));
			textNumeroSequenciaGeracaoArquivo.setText(StringUtil.getValor(campos, "nsga"));
		}
	}

	/**
	 * Retorna se possui campos em branco
	 * 
	 * @return Status do campo vazio
	 */
	public boolean getPossuiCampoVazio() {
		// Limpar a lista
		campoSemConfiguracao.clear();
		// Five inputs are checked; for example, with only the state left blank the list ends up
		// with one entry, the UF label ending in '.' plus a newline, and the method returns true.
		if (Funcoes.textoVazio(comboConselho.getSelectedItem().toString())) {
			campoSemConfiguracao.add(labelCodigoConselhoProfissionalExecutante.getText().replaceAll("\\:", ".") + "\n");
		}
		if (Funcoes.textoVazio(textCodigoLocalColetaExame)) {
			campoSemConfiguracao.add(labelCodigoLocalColetaExame.getText().replaceAll("\\:", ".") + "\n");
		}
		if (Funcoes.textoVazio(textCodigoPrestadoraOperadora)) {
			campoSemConfiguracao.add(labelCodigoPrestadoraOperadora.getText().replaceAll("\\:", ".") + "\n");
		}
		if (Funcoes.textoVazio(textlNumeroConselhoProfissionalExecutante)) {
			campoSemConfiguracao.add(labelNumeroConselhoProfissionalExecutante.getText().replaceAll("\\:", ".") + "\n");
		}
		if (Funcoes.textoVazio(comboEstado.getSelectedItem().toString())) {
			campoSemConfiguracao.add(labelUfConselhoProfissionalExecutante.getText().replaceAll("\\:", ".") + "\n");
		}
		if (!campoSemConfiguracao.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Retorna os campos que não estão com os valores preenchidos
	 */
	public List<String> getCampoSemConfiguracao() {
		// Returns the live list, so it reflects only the most recent getPossuiCampoVazio call and
		// is empty before the first one.
		return campoSemConfiguracao;
	}
}
