/*
 * Provides a modal dialog for keeping an ordered list of uncertainty entries, each a description
 * plus a configuration string held in a table model. Callers fill it with setIncerteza and the
 * setters for questions, header and histories, show it, and then read the list back with
 * getIncerteza. Buttons add a description, move the selected row up or down, or open
 * DialogoConfigurador to edit the selected row's configuration, which uses the stored questions,
 * header and histories. The Delete key removes a row after confirmation and renumbers the rows
 * below it.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Handles its own buttons in actionPerformed and passes any other action source to the superclass,
 * so the inherited OK/Cancel behaviour still works.
 */
public class ConfiguradorIncerteza extends AbstractDialogoOKCancelar implements ActionListener {
	private JButton buttonModelo = ComponenteFactory.novoJButton("Modelo", this);
	private JButton buttonAcima = ComponenteFactory.novoJButton("\u25b2", this);
	private JButton buttonAbaixo = ComponenteFactory.novoJButton("\u25bc", this);
	private JButton buttonOKDescricao = ComponenteFactory.novoJButton("OK", this);
	
	private TTextField textDescricao = new TTextField(50);
	
	/**
	 * Only two column headers are declared, but each row is added with three values; the third,
	 * index COLUNA_MODELO, holds the configuration string.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"#", "Descrição"});
	private JTable table = new JTable(modelo);
	
	private final int COLUNA_ORDEM = 0;
	private final int COLUNA_DESCRICAO = 1;
	private final int COLUNA_MODELO = 2;
	
	private String perguntasFilial = "";
	private String perguntasExame = "";
	private String cabecalhoGeral = "";
	
	private Map<String, Map<String, String>> historicos = null;
	
	public ConfiguradorIncerteza(Dialog pai, String titulo) {
		super(pai, titulo);
		
		montaTela();
	}
	
	public ConfiguradorIncerteza(Frame pai, String titulo) {
		super(pai, titulo);
		
		montaTela();
	}
	
	/**
	 * Chooses the constructor from the runtime type of the parent and returns null when the parent
	 * is neither a Frame nor a Dialog, so callers must check the result.
	 */
	public static ConfiguradorIncerteza novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new ConfiguradorIncerteza((Frame)pai, "Incerteza");
		} else if (pai instanceof Dialog) {
			return new ConfiguradorIncerteza((Dialog)pai, "Incerteza");
		} else {
			return null;
		}
	}
	
	/**
	 * Builds the layout: a description field with its OK button on top, then the table with a
	 * narrow column of up and down buttons beside it. The Delete key handler is attached here.
	 */
	private void montaTela() {
		setModal(true);
		setSize(new Dimension(300, 420));
		setLocationRelativeTo(getParent());
		
		getPanelBotoesEsquerda().add(buttonModelo);
		
		buttonAcima.setMargin(new Insets(0, 0, 0, 0));
		buttonAbaixo.setMargin(new Insets(0, 0, 0, 0));

		modelo.setColumnSize(new int[] {30, 0}, table);
		// Empty panels in grid rows 0 and 3 take all the vertical weight, which keeps the two
		// arrow buttons in rows 1 and 2 centred beside the table.
		JPanel panelOrdem = new JPanel(new GridBagLayout());
		panelOrdem.setPreferredSize(new Dimension(40, 20));
		panelOrdem.setMinimumSize(panelOrdem.getPreferredSize());
		GridBagConstraints c1 = new GridBagConstraints();
		c1.weighty = 1;
		c1.gridx = 0;c1.gridy = 0;
		c1.fill = GridBagConstraints.VERTICAL;
		panelOrdem.add(new JPanel(), c1);
		c1.gridy = 3;
		panelOrdem.add(new JPanel(), c1);
		c1.gridy = 1;
		c1.fill = GridBagConstraints.NONE;
		c1.weighty = 0;
		buttonAcima.setPreferredSize(new Dimension(20, 20));
		buttonAcima.setMinimumSize(buttonAcima.getPreferredSize());
		panelOrdem.add(buttonAcima, c1);
		c1.gridy = 2;
		buttonAbaixo.setPreferredSize(buttonAcima.getPreferredSize());
		buttonAbaixo.setMinimumSize(buttonAcima.getPreferredSize());
		panelOrdem.add(buttonAbaixo, c1);
		
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JLabel label = new JLabel("Descrição");
		c.insets = c.insets; 
		c.gridx = 0;c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		panelCentral.add(label, c);
		
		c.gridy++;
		c.gridwidth = 1;
		textDescricao.setPreferredSize(new Dimension(250, 20));
		textDescricao.setMinimumSize(textDescricao.getPreferredSize());
		panelCentral.add(textDescricao, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		buttonOKDescricao.setPreferredSize(new Dimension(40, 20));
		buttonOKDescricao.setMinimumSize(buttonOKDescricao.getPreferredSize());
		panelCentral.add(buttonOKDescricao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(new JScrollPane(table), c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.VERTICAL;
		panelCentral.add(panelOrdem, c);
		
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Deleting requires a selected row and confirmation; removal proceeds only when
				// the message returns YES_OPTION.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && ConfiguradorIncerteza.this.table.getSelectedRow() > -1) {
					if (Funcoes.mensagem(ConfiguradorIncerteza.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						int linha = ConfiguradorIncerteza.this.table.getSelectedRow();
						// Reads the removed row's number before removal and gives it to the row
						// that moves into its place, counting up from there. Example: rows
						// 1,2,3,4; deleting index 1 (number 2) renumbers the former 3 and 4 as 2
						// and 3.
						int contador = Integer.parseInt(ConfiguradorIncerteza.this.modelo.getValueAt(linha, COLUNA_ORDEM).toString());
						ConfiguradorIncerteza.this.modelo.removeLine(linha);
						// renumera as linhas seguintes a partir do número da linha removida
						if (linha <= ConfiguradorIncerteza.this.table.getRowCount()) {
							for (int i = linha; i < ConfiguradorIncerteza.this.table.getRowCount(); i++) {
								ConfiguradorIncerteza.this.modelo.setValueAt(String.valueOf(contador++), i, COLUNA_ORDEM);
							}
						}
					}
				}
			};
		});
	}
	
	/**
	 * Dispatches on the event source; each branch works on the model, so the table's order and
	 * numbering come from these steps.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOKDescricao) {
			// A negative position from localizar means the description is not yet listed; a
			// duplicate is refused with an error message. In both cases the text is then selected
			// and focused for the next entry.
			int pos = modelo.localizar(COLUNA_DESCRICAO, textDescricao.getText());
			if (pos < 0) {
				// The new row gets the number rowCount+1, so three rows give "4", and an empty
				// configuration string.
				modelo.addLine(new String[] {String.valueOf(modelo.getRowCount() + 1), textDescricao.getText(), ""});
				textDescricao.clear();
			} else {
				Funcoes.mensagem(this, "A incerteza informada já existe.", Funcoes.MENSAGEM_ERRO);
			}
			textDescricao.selectAll();
			ScreenUtil.requisitarFoco(textDescricao);
		} else if (e.getSource() == buttonModelo) {
			configurarModelo();
		} else if (e.getSource() == buttonAcima) {
			// Moving swaps only the description and configuration columns between neighbouring
			// rows; the number column stays put, so numbering keeps following position. The
			// selection then follows the moved row.
			int linha = table.getSelectedRow();
    		if (linha > 0) {
    			String descricao = modelo.getValueAt(linha, COLUNA_DESCRICAO).toString();
    			String atributos = modelo.getValueAt(linha, COLUNA_MODELO).toString();
    			modelo.setValueAt(modelo.getValueAt(linha-1, COLUNA_DESCRICAO).toString(), linha, COLUNA_DESCRICAO);
    			modelo.setValueAt(modelo.getValueAt(linha-1, COLUNA_MODELO).toString(), linha, COLUNA_MODELO);
    			modelo.setValueAt(descricao, linha-1, COLUNA_DESCRICAO);
    			modelo.setValueAt(atributos, linha-1, COLUNA_MODELO);
    			table.setRowSelectionInterval(linha-1, linha-1);
    		}
		} else if (e.getSource() == buttonAbaixo) {
			int linha = table.getSelectedRow();
    		// Moving down requires a selected row that is not the last one; moving up requires one
    		// that is not the first.
    		if (linha > -1 && linha < table.getRowCount()-1) {
	    		String descricao = modelo.getValueAt(linha, COLUNA_DESCRICAO).toString();
	    		String atributos = modelo.getValueAt(linha, COLUNA_MODELO).toString();
				modelo.setValueAt(modelo.getValueAt(linha+1, COLUNA_DESCRICAO).toString(), linha, COLUNA_DESCRICAO);
    			modelo.setValueAt(modelo.getValueAt(linha+1, COLUNA_MODELO), linha, COLUNA_MODELO);
    			modelo.setValueAt(descricao, linha+1, COLUNA_DESCRICAO);
    			modelo.setValueAt(atributos, linha+1, COLUNA_MODELO);
    			table.setRowSelectionInterval(linha+1, linha+1);
    		}
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Does nothing without a selected row. Otherwise it prepares a DialogoConfigurador with the
	 * selected row's current configuration and writes the result back to that row only when the
	 * dialog ends with OK and reports that it holds a configuration.
	 */
	private void configurarModelo() {
		int linha = table.getSelectedRow();
		if (linha < 0) {
			return;
		}

		DialogoConfigurador configurador = new DialogoConfigurador(this, "Configurando incerteza", true, false);
		configurador.setTipoConfiguracao(0);
		String[] perguntasFilialRequisicao = null;
		// When branch questions are set, they are parsed through Digitacao and the names of the
		// resulting fields are appended to Impressao.CAMPOS_EXAME as extra fields. Otherwise only
		// the standard exam fields are offered.
		if (!Funcoes.textoVazio(perguntasFilial)) {
			Digitacao dig = new Digitacao();
			dig.carregarCampos(perguntasFilial, true);
			Map<String, Object> perguntasRequisicao = Resultado.getCamposResultado(dig.getResultado());
			perguntasFilialRequisicao = perguntasRequisicao.keySet().toArray(new String[perguntasRequisicao.size()]);
		}
		if (perguntasFilialRequisicao != null) {
			configurador.setCamposBanco(ArraysUtil.concatenar(Impressao.CAMPOS_EXAME, perguntasFilialRequisicao));
		} else {
			configurador.setCamposBanco(Impressao.CAMPOS_EXAME);
		}
		configurador.setFormatacaoExterna(perguntasExame);
		configurador.setImpressoraPadraoSistema(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraLaudo")));
		// The branch header is used both as page attributes and as the system print header, and
		// only when it is not null or empty.
		if (cabecalhoGeral != null && !Funcoes.textoVazio(cabecalhoGeral)) {
			configurador.setAtributosDaPagina(cabecalhoGeral);
			configurador.setCabecalhoImpressaoSistema(cabecalhoGeral);
		}
		configurador.setHistoricos(historicos);
		// A null cell is passed on as an empty string, so the configurator always receives text.
		configurador.setAtributos(modelo.getValueAt(linha, COLUNA_MODELO) != null ? modelo.getValueAt(linha, COLUNA_MODELO).toString() : "");
		configurador.setVisible(true);

		if (configurador.ok()) {
			String atributos = "";
			if (configurador.contemConfiguracao()) {
				atributos = configurador.getAtributos();
				modelo.setValueAt(atributos, linha, COLUNA_MODELO);
			}
		}
	}
	
	/***
	 * Seta o conteúdo externo de perguntas relacionadas a filial.
	 * @param perguntasFilial Descrição das perguntas em um formato parseável, conforme o método carregarCampos da classe Digitacao.
	 */
	public void setPerguntasFilial(String perguntasFilial) {
		this.perguntasFilial = perguntasFilial;
	}
	
	/***
	 * Seta o conteúdo externo de perguntas relacionadas ao exame específico.
	 * @param perguntasExame Descrição das perguntas, usada como formatação externa do configurador.
	 */
	public void setPerguntasExame(String perguntasExame) {
		this.perguntasExame = perguntasExame;
	}
	
	/***
	 * Seta o conteúdo que está configurado como cabeçalho para os laudos da filial.
	 * @param cabecalhoGeral Descrição referente ao cabeçalho da filial.
	 */
	public void setCabecalhoGeral(String cabecalhoGeral) {
		this.cabecalhoGeral = cabecalhoGeral;
	}
	
	/***
	 * Seta os históricos repassados ao configurador.
	 * @param historicos Um Map com os históricos, ou null caso não existam históricos.
	 */
	public void setHistoricos(Map<String, Map<String, String>> historicos) {
		this.historicos = historicos;
	}
	
	/***
	 * Define os dados de incerteza deste objeto de configuração.
	 * @param incerteza Um objeto contendo uma lista de incertezas.
	 */
	public void setIncerteza(ArrayList<Incerteza> incerteza) {
		// Appends the given entries after any rows already in the table and keeps each entry's own
		// counter in the number column. A null or empty list changes nothing.
		if (incerteza != null && incerteza.size() > 0) {
			for (Incerteza in : incerteza) {
				modelo.addLine(new String[] {String.valueOf(in.getContador()), in.getDescricao(), in.getXml()});
			}
		}
	}
	
	/***
	 * Retorna os dados de incerteza deste objeto de configuração.
	 * @return Um objeto contendo a lista de incertezas configuradas.
	 */
	public ArrayList<Incerteza> getIncerteza() {
		// Numbers the returned entries by table position (i + 1) rather than by the number column,
		// so the result follows the order shown in the table.
		ArrayList<Incerteza> retorno = new ArrayList<Incerteza>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			retorno.add(new Incerteza(i + 1, modelo.getValueAt(i, COLUNA_DESCRICAO).toString(), modelo.getValueAt(i, COLUNA_MODELO).toString()));
		}
		return retorno;
	}

}
