/*
 * Lets the user choose one hospital exam code for the SIGH protocol and turns that choice into a
 * small XML fragment. Each constructor calls montaTela, which first tries carregarExames to fill a
 * table of procedures from the hospital database. If the load succeeds, the user searches and
 * ticks a row; otherwise the table is hidden and the code is typed by hand. Both paths write the
 * code into textExameSelecionado, which getCodigoExameSelecionado parses and
 * getXmlIntegracaoHospital wraps in tags. Incoming XML is read back from either the codExame tag
 * or the older Codigo tag.
 */
package evtevex.integracaohospitais.util.sigh;

import evtevex.comum.ParametrosLocais;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ConfiguradorExamesSigh extends AbstractConfiguradorExamesIntegracaoHospital {

	/** Constantes para colunas **/
	private static final int COLUNA_CODIGO      = 0;
	private static final int COLUNA_DESCRICAO   = 1;
	private static final int COLUNA_SELECAO     = 2;

	/**
	 * Fallback tag read in montaTela and selecionarExame when codExame is empty;
	 * getXmlIntegracaoHospital never writes it.
	 */
	public static final String TAG_EXAME_CODIGO_EXAME_DE_PARA_ANTIGO  = "Codigo";
	
	//Modelos da tabela
	private ModeloGridTable modelExames = new ModeloGridTable(new String[] {"Código","Descrição","Sel."}) {
		// Returning Boolean for the selection column makes the JTable draw it as a checkbox.
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex==COLUNA_SELECAO) { return Boolean.class; }
			else                             { return Object.class; }
		}
		// Only the checkbox can be edited, so code and description stay as loaded from the
		// database.
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex==COLUNA_SELECAO) { return true; }
			else                             { return false; }
		}
	};
	
	//Declaração de componentes
	private JTable         tableExames      = null;
	private JScrollPane    scrollExames     = null;
	private TTextField     textLocalizar    = new TTextField(15,TTextField.TEXTO);
	private TTextField     textExameSelecionado = new TTextField(15,TTextField.INTEIRO);
	private JLabel         labelLocalizar   = new JLabel("Localizar:");
	private JLabel         labelExameSelecionado = new JLabel("Exame Selecionado:");
	
	/**
	 * Becomes true only after carregarExames has read every row; montaTela uses it to choose
	 * between table mode and manual entry.
	 */
	private boolean        dadosCarregados = false;
	
	/**
	 * Set while the table listener unticks the other rows, so the events fired by its own
	 * setValueAt calls are ignored.
	 */
	private boolean flagAlteracao = false;

	/**
	 * Returns null for any Window that is neither a Frame nor a Dialog.
	 */
	public static ConfiguradorExamesSigh novaInstancia(Window pai, String xmlIntegracaoHospital) {
		if (pai instanceof Frame) {
			return new ConfiguradorExamesSigh((Frame)pai, xmlIntegracaoHospital);
		}
		else if (pai instanceof Dialog) {
			return new ConfiguradorExamesSigh((Dialog)pai,xmlIntegracaoHospital);
		}

		return null;
	}

	@Override
	public String getXmlIntegracaoHospital() {

		// With code 123 this returns xmlexamehospital wrapping protocolo (the SIGH protocol name)
		// and codExame 123; with an empty field it returns null.
		if (getCodigoExameSelecionado()!=null) {

			StringBuilder buf = new StringBuilder();
			buf.append("<").append("xmlexamehospital").append(">");
			buf.append("<").append("protocolo").append(">")
			.append(ProtocoloIntegracaoHospital.SIGH.getNome())
			.append("</").append("protocolo").append(">");
			buf.append("<").append("codExame").append(">").
			append(getCodigoExameSelecionado()).append("</").append("codExame").append(">");
			buf.append("</").append("xmlexamehospital").append(">");
			return buf.toString();

		}
		else {
			return null;
		}
	}

	public ConfiguradorExamesSigh(Frame pai, String xmlIntegracaoHospital) {
		super(pai,"Configuração para exames do Sigh", xmlIntegracaoHospital, null);
		// montaTela, called next, reads this field to prefill the code.
		this.xmlIntegracaoHospital = xmlIntegracaoHospital;
		montaTela();
	}
	
	public ConfiguradorExamesSigh(Dialog pai, String xmlIntegracaoHospital) {
		super(pai, "Configuração para exames do Sigh", xmlIntegracaoHospital, null);
		this.xmlIntegracaoHospital = xmlIntegracaoHospital;
		montaTela();
	}
	
	
	private void montaTela() {
		
		dadosCarregados = false;

		//Declara componentes
		JPanel painelCentral = getPanelCentral();
		tableExames          = new JTable(modelExames);
		scrollExames         = new JScrollPane(tableExames);

		//Configura tabela
		modelExames.setColumnSize(new int[] {60,0,25}, tableExames);
		tableExames.getTableHeader().addMouseListener(modelExames);

		textExameSelecionado.setMinimumSize(new Dimension(70,20));
		textExameSelecionado.setPreferredSize(new Dimension(70,20));
		textLocalizar.setMinimumSize(new Dimension(150,20));
		textLocalizar.setPreferredSize(new Dimension(150,200));
		
		// Loading must happen before the layout branch below, which depends on dadosCarregados.
		carregarExames();
		// Prefills the code from existing XML. For example, a fragment holding only Codigo 45
		// inside xmlexamehospital gives 45, because codExame is empty.
		if (xmlIntegracaoHospital!=null) {
			String aux    = StringUtil.getValor(xmlIntegracaoHospital, "xmlexamehospital");
			String codigo = StringUtil.getValor(aux,"codExame");
			if (Funcoes.textoVazio(codigo)) {
				codigo = StringUtil.getValor(aux,TAG_EXAME_CODIGO_EXAME_DE_PARA_ANTIGO);
			}
			if (!Funcoes.textoVazio(codigo)) textExameSelecionado.setText(codigo);
		}

		//Monta painel Central
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,0,0,0);
		painelCentral.add(labelLocalizar,c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textLocalizar,c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 5;
		c.weighty = 1;
		c.weightx = 1;
		c.insets = new Insets(0,0,0,0);
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(scrollExames, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelExameSelecionado, c);
		c.gridx +=2;
		c.gridwidth = 1;
		painelCentral.add(textExameSelecionado, c);

		this.setResizable(false);

		//Outras ações
		if (dadosCarregados) {
			modelExames.ordenarColunaSemTrocarSentido(1);			
			selecionarExame(xmlIntegracaoHospital);
			textExameSelecionado.setEnabled(false);
			ScreenUtil.requisitarFoco(textLocalizar);
			this.setSize(new Dimension(500,315));	
		}
		else {
			// Manual mode adds an empty label to absorb spare width, hides the search and table,
			// and shrinks the dialog to just the code field.
			c.gridx++;
			c.weightx=1;
			c.weighty=1;
			c.fill = GridBagConstraints.HORIZONTAL;
			painelCentral.add(new JLabel(),c);
			this.setTitle("Exame do Sigh");
			labelExameSelecionado.setText("Código do Exame:");
			ScreenUtil.requisitarFoco(textExameSelecionado);
			textExameSelecionado.setEnabled(true);
			labelLocalizar.setVisible(false);
			textLocalizar.setVisible(false);
			scrollExames.setVisible(false);
			this.setSize(new Dimension(200,100));	
		}
		ScreenUtil.centralizar(this);
		
		//Listeners
		textLocalizar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// At keyPressed the field does not yet hold the typed character, so it is appended
				// to the current text before the partial search on the current sort column. A
				// result of -1 leaves the selection unchanged.
				int pos = modelExames.localizarParcial(modelExames.getColunaOrdenacao(), 
						   textLocalizar.getText()+
						  (Funcoes.textoVazio(String.valueOf(e.getKeyChar()))?"":String.valueOf(e.getKeyChar())));
				if (pos>-1) {
					tableExames.setRowSelectionInterval(pos, pos);
					tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
				}
			}
		});
		
		modelExames.addTableModelListener(new TableModelListener() {			
			@Override
			public void tableChanged(TableModelEvent e) {
				
				// Skips events raised by the unticking loop below.
				if (flagAlteracao) return;
				
				// Uses the selected row as the edited one. Ticking copies its code to the field
				// and unticks every other row, so at most one row stays ticked. Unticking clears
				// the field.
				if (e.getColumn()==COLUNA_SELECAO) {
					int row = tableExames.getSelectedRow();
					if (row>=0) {
						boolean valor = (Boolean) modelExames.getValueAt(row, COLUNA_SELECAO);
						if (valor) {
							textExameSelecionado.setText(modelExames.getValueAt(row, COLUNA_CODIGO).toString());
							for (int i = 0; i<modelExames.getRowCount(); i++) {
								if (i!=row) {
									flagAlteracao = true;
									modelExames.setValueAt(false,i,COLUNA_SELECAO);
									flagAlteracao = false;
								}
							}
						}
						else {
							textExameSelecionado.clear();
						}
					}
				}
			}
		});
		
	}

	public Integer getCodigoExameSelecionado() {
		String valor = textExameSelecionado.getText();
		// Empty text means no exam is chosen, and the method returns null.
		if (!Funcoes.textoVazio(valor)) {
			return Integer.parseInt(valor);
		}
		else {
			return null;
		}
	}
	
	@Override
	public boolean acaoOk() {
		// No validation is done; OK is always accepted.
		return true;
	}

	/**
	 * Finds the row whose code matches the XML, then selects and ticks it. The row is selected
	 * first so that the model listener, through getSelectedRow, fills the text field from that row
	 * and unticks the rest.
	 */
	public void selecionarExame(String xml) {

		// Also returns when the code tags are missing or empty, leaving the table unticked.
		if (xml==null || Funcoes.textoVazio(xml)) return;

		String auxXml = StringUtil.getValor(xml, "xmlexamehospital");
		String codigo = StringUtil.getValor(auxXml,"codExame");

		if (Funcoes.textoVazio(codigo)) { codigo = StringUtil.getValor(auxXml,TAG_EXAME_CODIGO_EXAME_DE_PARA_ANTIGO); }
		if (Funcoes.textoVazio(codigo)) return;

		Integer codigoExame = Integer.parseInt(codigo);
		
		if (codigoExame!=null) {
			for (int i = 0; i<modelExames.getRowCount(); i++) {
				int aux = (Integer)modelExames.getValueAt(i, 0);
				// The Integer is unboxed, so the codes are compared by value.
				if (codigoExame==aux) {
					tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, true));
					tableExames.getSelectionModel().setSelectionInterval(i,i);
					tableExames.setValueAt(true, i, COLUNA_SELECAO);
					break;
				}
			}
		}
	}

	/**
	 * Loads all procedures from sigh.procedimentos, ordered by description, each added unticked.
	 * It stops without loading when the local parameter buscarDadosBaseHospital is missing or not
	 * 1, or when the connection cannot be configured. In those cases dadosCarregados stays false
	 * and the screen falls back to manual entry.
	 */
	private void carregarExames() {
		try {
			//Antes de qualquer coisa verifica se a busca na base do hospital está habilitada
			if (ParametrosLocais.getParametro("buscarDadosBaseHospital")==null ||
				Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital"))!=1)
				return;
			//Se a conexão com o hospital for configurada continuamos
			if (!ConexaoIntegracaoHospitalCliente.configuraConexao()) return;

			StringBuilder buf = new StringBuilder();
			buf.append(" select codigo_procedimento ");
			buf.append("       ,descr_proc ");
			buf.append("   from sigh.procedimentos ");
			buf.append("  order by descr_proc ");

			ResultSet rs = ConexaoIntegracaoHospitalCliente.executeQuery(	
					ConexaoIntegracaoHospitalCliente.getStatement(), buf);

			while (rs.next()) {
				modelExames.addLine(new Object[]{rs.getInt("codigo_procedimento")
						,rs.getString("descr_proc"), false });
			}
			// Reached only after every row is read, so a failed query never enables table mode.
			dadosCarregados = true;
		}
		catch (SQLException sqle) { 
			// Shows a warning, and the dialog continues in manual mode.
			Funcoes.mensagem(Laboratorio.getInstancia(),"Não foi possível buscar a lista de exames disponíveis.",Funcoes.MENSAGEM_AVISO); 
			return;
		}
		finally {
			// Runs on every exit, including the early returns above, so the connection is always
			// shut down.
			ConexaoIntegracaoHospitalCliente.shutdown();
		}
	}

	@Override
	public String getXmlAssociacaoCampos() {
		// This protocol has no field-association XML.
		return null;
	}

}
