package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class Baixa extends FrmPadrao implements BuscaBeanPreenchido, ThreadFinalizadaListener {

	private long moduloNovoTitulo = Long.parseLong("0600400501");
	
	/**
	 * DialogoFiltroBaixa declares its own buttonNovo and buttonCancelar, which shadow these inside
	 * the dialog.
	 */
	protected JButton buttonNovo = new JButton("Novo");
	protected JButton buttonCancelar = new JButton("Cancelar");
	
	private boolean executandoOperacoes = false;

	/**
	 * Filter dialog for open titles. It fills the outer modTit model and records in ok whether it
	 * was confirmed.
	 */
	class DialogoFiltroBaixa extends JDialog implements ActionListener {

		private JButton
			buttonConsultar = ComponenteFactory.novoJButton(
					"Consultar", 'n', this),
			buttonDesmarcarTodos = ComponenteFactory.novoJButton(
					"Desmarcar Todos", 'D', this),
			buttonMarcarTodos = ComponenteFactory.novoJButton(
					"Selecionar Todos", 'S', this),
			buttonOK = ComponenteFactory.novoJButton(
					"OK", 'O', this),
			buttonCancelar = ComponenteFactory.novoJButton(
					"Cancelar", 'C', this),
			buttonDataVctoIni = ComponenteFactory.novoJButton(this, null,
					new Dimension(20, 20), true),
			buttonDataVctoFin = ComponenteFactory.novoJButton(this, null,
					new Dimension(20, 20), true),
			buttonNovo = ComponenteFactory.novoJButton("Novo", 'v', this);

		private TTextField
			textDataVctoIni = new TTextField (0, 4),
			textDataVctoFin = new TTextField (0, 4),
			textValorIni = new TTextField (10, 2, 2),
			textValorFin = new TTextField (10, 2, 2),
			textNumeroDoc = new TTextField (40, 3),
			textNumeroNotaFiscal = new TTextField (10, 1);

		private String tipoRecPag = "";

		private CheckItemFiltro
			itemPaciente,
			itemEntidade,
			itemConvenio;

		private boolean ok;

		private String getTipoReceberPagar() {
			return tipoRecPag;
		}

		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource ();
			if (o == buttonOK || o == buttonCancelar) {
				// ok is true only when the dialog is closed through OK. Cancel leaves it false.
				ok = o == buttonOK;
				dispose();
			} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
				boolean marcar = o == buttonMarcarTodos;
				// Sets the selection column of every row, then fires a single table-wide refresh.
				for (int i = 0; i < modTit.getRowCount (); i++) {
					modTit.setValueAt (marcar, i, 7);
				}
				modTit.fireTableDataChanged ();
			} else if (o == buttonNovo) {
				ReceberPagarBean recPag = ReceberPagar.novaInstanciaDialog(Laboratorio.getInstancia(), null, "Novo Título", true, 4);
				// Nothing is saved when the dialog returns no bean.
				if (recPag != null){
					try {
						// The save runs without commit. The commit only happens once the whole
						// save has succeeded, and any exception rolls it back.
						new ReceberPagarService().gravaAutoCopiaSemCommit(recPag, 0, Variaveis.filialPadrao, getCopiaFiliais());
						Conexao.arquivaSQL();
					} catch (Exception e1) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException e2) {
						}
						// This message is shown whether or not the rollback succeeds.
						Funcoes.mensagem(this, "Não foi possível salvar novo título. - Baixa:DialogoFiltroBaixa", 2);
					}
				}
			} else if (o == buttonDataVctoIni) {
				Funcoes.mostraData (textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true);
			} else if (o == buttonDataVctoFin) {
				Funcoes.mostraData (textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true);
			} else if (o == buttonConsultar) {
				consultarTitulosAberto (getTipoReceberPagar ());				
			}
		}		

		private void consultarTitulosAberto(String tipoReceberPagar) {
			Statement st = Conexao.getStatement();
			if (st != null) {
				// The labelled block lets a SQLException leave early, after the error is shown.
				// The finally clause re-enables Consultar on every path, including failure.
				consulta: {
					try {
						buttonConsultar.setEnabled(false);
						// Each query replaces the previous rows rather than appending to them.
						modTit.clear();
						ResultSet res = Conexao.executeQuery(st, getSelect(tipoReceberPagar));
						while (res.next()) {
							// Row layout must match the table's columns: index 7 is the selection
							// Boolean that the select-all, deselect-all and space-bar handlers
							// read and write. Every row starts unselected.
							Object [] obj = {
									res.getInt("rpg_codigo"),
									res.getInt("cod_pessoa"),
									res.getString("razao_social"),
									res.getString("rpg_numerodocumento"),
									res.getString("nfi_numero"),
									Funcoes.formataData("dd/MM/yyyy", res.getDate("rpg_vencimento")),
									Funcoes.formataDecimal (res.getDouble("rpg_valortotal")),
									new Boolean(false),
							};
							modTit.addLine(obj);
						}
						modTit.fireTableDataChanged();
	
					} catch (SQLException e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
						break consulta;
					} finally {
						buttonConsultar.setEnabled(true);
					}
				}
			}
		}

		private String getSelect(String tipoReceberPagar) {
			StringBuilder buf = new StringBuilder();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			final String STR_SELECIONADO = "selecionado";
			try {				
				buf.append(" select rpg.rpg_codigo \n");
				buf.append("       ,cad.cod_pessoa \n");
				buf.append("       ,cad.razao_social \n");
				buf.append("       ,rpg.rpg_numerodocumento \n");
				buf.append("       ,nfi.nfi_numero \n");
				buf.append("       ,rpg.rpg_vencimento \n");
				buf.append("       ,rpg.rpg_valortotal \n");				
				buf.append("  \t\t ,false as ").append(STR_SELECIONADO).append(" \n");
				buf.append("   from receberpagar rpg \n");
				buf.append("   left join notafiscal nfi " + 
						"on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo \n");
				// Derived table cad resolves name and code per title: 'P' reads paciente, 'O'
				// reads convenios, and any other type reads entidade.
				buf.append("   left join (select case when rpg.rpg_tipocadastro = upper('")
					.append("P").append("') then pac.pac_nome \n");
				buf.append("                       when rpg.rpg_tipocadastro = upper('")
					.append("O").append("') then con.con_fantasia  \n");
				buf.append("                       else ent.ent_fantasia end as razao_social \n");
				buf.append("                    ,case when upper(rpg.rpg_tipocadastro) = upper('")
					.append("P").append("') then pac.pac_codigo \n");
				buf.append("                       when upper(rpg.rpg_tipocadastro) = upper('")
					.append("O").append("') then con.con_codigo \n");
				buf.append("                       else ent.ent_codigo end as cod_pessoa \n");
				buf.append("                    ,rpg.rpg_codigo \n");
				buf.append("                    ,rpg.fil_codigo \n");
				
				buf.append("               from receberpagar rpg \n");				
				buf.append("               left join entidade ent " + 
								   "on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo \n");
				buf.append("               left join paciente pac " + 
								   "on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo \n");
				buf.append("               left join convenios con " + 
								   "on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo \n");
				// The join uses branch and title code, so each title gets at most one cad row.
				buf.append("             ) cad on (rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo) \n");				

				buf.append("  where \n");
				// Only titles of the current branch, of the requested tipo and with situação 'A'
				// are listed.
				buf.append("        rpg.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
				buf.append("    and rpg.rpg_tipo = '").append(tipoReceberPagar).append("' ");
				buf.append("    and rpg.rpg_situacao = 'A' ");

				// A date typed as dd/MM/yyyy is parsed and rewritten as yyyy-MM-dd before it goes
				// into the SQL. A field that fails verificaData adds no bound.
				if (Funcoes.verificaData(textDataVctoIni.getText())) {
					buf.append("and \n  rpg.rpg_vencimento >= '")
						.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataVctoIni.getText())))
						.append("' ");
				}
				if (Funcoes.verificaData(textDataVctoFin.getText())) {
					buf.append("and \n  rpg.rpg_vencimento <= '")
						.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataVctoFin.getText())))
						.append("' ");
				}
				// ilike matches the typed text anywhere in the document number, ignoring case.
				if (!Funcoes.textoVazio(textNumeroDoc)) {
					// aspas simples duplicadas para não quebrar o literal SQL
					buf.append(" and rpg_numerodocumento ilike '%").append(textNumeroDoc.getText().replace("'", "''")).append("%' ");
				}
				if (!Funcoes.textoVazio(textValorIni)) {
					buf.append(" and rpg_valortotal >= ").append(Funcoes.limpaDecimal(textValorIni.getText()));
				}
				if (!Funcoes.textoVazio(textValorFin)) {
					buf.append(" and rpg_valortotal <= ").append(Funcoes.limpaDecimal(textValorFin.getText()));
				}
				if (!Funcoes.textoVazio(textNumeroNotaFiscal)) {
					// The text is trimmed and parsed as BigDecimal, so non-numeric input throws
					// and is caught below. toPlainString writes "1E3" as 1000, never in exponent
					// form.
					buf.append(" and nfi.nfi_numero = ").append(new BigDecimal(textNumeroNotaFiscal.getText().trim()).toPlainString());
				}
				// Person filters are OR'd with one another, and each is tied to its own
				// rpg_tipocadastro. The entity branch takes every type other than 'P' and 'O', the
				// same as the else branch of the cad subquery. With no filter selected, no person
				// restriction is added.
				StringBuilder bufWhere = new StringBuilder();
				String aux = getSelecionadosFiltro(itemPaciente, 0);
				if (aux != null) {
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro = 'P') ");
				}
				aux = getSelecionadosFiltro(itemEntidade, 0);
				if (aux != null) {
					if (bufWhere.length() > 0) {
						bufWhere.append(" or ");
					}
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro NOT IN ('P', 'O')) ");
				}
				aux = getSelecionadosFiltro(itemConvenio, 0);
				if (aux != null) {
					if (bufWhere.length() > 0) {
						bufWhere.append(" or ");
					}
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro = 'O') ");
				}
				// The parentheses keep the OR'd person filters inside the AND chain, so they
				// narrow the branch, situação and tipo conditions rather than bypassing them.
				if (bufWhere.toString().length() > 0) {
					buf.append(" and ( ");
					buf.append(bufWhere.toString());
					buf.append(" ) ");
				}
				buf.append("  order by rpg.rpg_codigo ");
			} catch(Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 3353");
			}
			return buf.toString();
		}

		/**
		 * Joins the selected values of the given column with commas, e.g. {"3", "7"} becomes
		 * "3,7". It returns null for a null filter, a negative column or an empty selection, and
		 * the caller then adds no condition.
		 */
		private String getSelecionadosFiltro(CheckItemFiltro itemFiltro, int coluna) {
			if (itemFiltro != null && coluna >= 0) {
				String[] aux = itemFiltro.getSelecionados(coluna);
				StringBuilder result = new StringBuilder();
				if(aux != null && aux.length != 0) {
					for (int i = 0; i < aux.length; i++) {
						result.append(aux[i]);
						if (i < aux.length -1) {
							result.append(",");
						}
					}
					return result.toString();
				}
				
			}
			return null;
		}

		private void iniciar () {
			
			getContentPane().setLayout(new GridBagLayout());
			JPanel panelBotoes = new JPanel(new BorderLayout());			
			// The Novo button is offered only with access to moduloNovoTitulo; otherwise only the
			// select and deselect buttons appear.
			if (Acesso.getAcesso(moduloNovoTitulo)) {
				panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
						FlowLayout.LEFT,
						new Component[] {buttonNovo, buttonMarcarTodos, buttonDesmarcarTodos}
					), BorderLayout.WEST);
			} else {
				panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
						FlowLayout.LEFT,
						new Component[] {buttonMarcarTodos, buttonDesmarcarTodos}
					), BorderLayout.WEST);
			}
			panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
							FlowLayout.RIGHT,
							new Component[] {buttonOK, buttonCancelar}
					), BorderLayout.EAST);
			
			JPanel panelTabela = new JPanel(new BorderLayout());
			panelTabela.setBorder(BorderFactory.createTitledBorder("Títulos em aberto"));
			JTable tabela = new JTable(modTit);
			// Eight widths, one per row column; the name column gets 0.
			modTit.setColumnSize(new int[] {60, 80, 0, 85, 85, 90, 85, 20}, tabela);
			tabela.getTableHeader().addMouseListener(modTit);
			// Space toggles column 7 of the selected row, but only when the last column is not
			// among the selected columns.
			tabela.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int [] colunas = ((JTable)e.getSource()).getSelectedColumns();
					boolean colunaSelecionada = false;
					for (int i = 0; i < colunas.length; i++) {
						if(colunas[i] == ((JTable)e.getSource()).getColumnCount() - 1) {
							colunaSelecionada = true;
							break;
						}
					}
					if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
						int row = ((JTable)e.getSource()).getSelectedRow();
						if(row >= 0) {
							Boolean valor = ((Boolean)modTit.getValueAt(row, 7));
							modTit.setValueAt(!valor, row, 7);
						}
					}
				}
			});
			JScrollPane scroll = new JScrollPane(tabela);
			
			scroll.setPreferredSize(new Dimension(600, 200));
			panelTabela.add(scroll, BorderLayout.CENTER);			
			
			JPanel panelFiltros = new JPanel (new GridBagLayout());
			panelFiltros.setBorder (BorderFactory.createTitledBorder("Filtros"));
			itemPaciente = new CheckItemFiltro(
					"Paciente",
					"Filtrar",
					"Filtrando pacientes",
					"fil_codigo = " + Variaveis.filialPadrao);
			itemPaciente.setDados(
					"paciente",
					new String[] {"pac_codigo","pac_nome"},
					new String[] {"Código", "Nome Paciente"},
					new int[] {70, 0});
			itemPaciente.setColunaHint(1);
			itemPaciente.setPreferredSize(new Dimension(100, 20));
			itemPaciente.setMinimumSize(new Dimension(100, 20));
			
			textDataVctoIni.setPreferredSize(new Dimension(90, 20));
			textDataVctoIni.setMinimumSize(new Dimension(90, 20));
			buttonDataVctoIni.setFocusable(false);
			
			itemEntidade = new CheckItemFiltro(
				"Entidade",
				"Filtrar",
				"Filtrando entidades",
				"fil_codigo = " + Variaveis.filialPadrao);
			itemEntidade.setDados(
				"entidade",
				new String[] {"ent_codigo","ent_fantasia"},
				new String[] {"Código", "Fantasia Cadastro"},
				new int[] {70, 0});
			itemEntidade.setColunaHint(1);
			itemEntidade.setPreferredSize(new Dimension(100, 20));
			itemEntidade.setMinimumSize(new Dimension(100, 20));
			
			itemConvenio = new CheckItemFiltro(
				"Convênio", "Filtrar", "Filtrando convênios",
				"fil_codigo = " + Variaveis.filialPadrao);
			itemConvenio.setDados (
				"convenios",
				new String[] {"con_codigo", "con_fantasia"},
				new String[] {"Código", "Fantasia Convênio"},
				new int[] {70, 0});
			itemConvenio.setColunaHint (1);
			itemConvenio.setPreferredSize (new Dimension (100, 20));
			itemConvenio.setMinimumSize (new Dimension (100, 20));
			
			textDataVctoFin.setPreferredSize (new Dimension (90, 20));
			buttonDataVctoFin.setFocusable(false);
			
			textNumeroDoc.setPreferredSize (new Dimension (90, 20));
			textNumeroDoc.setMinimumSize (new Dimension (90, 20));
			
			textNumeroNotaFiscal.setPreferredSize (new Dimension (90, 20));
			textNumeroNotaFiscal.setMinimumSize (new Dimension (90, 20));
			
			textValorIni.setPreferredSize (new Dimension (90, 20));
			textValorIni.setMinimumSize (new Dimension (90, 20));
			
			textValorFin.setPreferredSize (new Dimension (90, 20));
			textValorFin.setMinimumSize (new Dimension (90, 20));
			
			buttonConsultar.setPreferredSize (new Dimension (90, 20));
			buttonConsultar.setMinimumSize (new Dimension (90, 20));
			
			GridBagConstraints c = new GridBagConstraints ();
			
			c.insets = new Insets (1, 1, 1, 0);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 2;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			panelFiltros.add (itemPaciente, c);
			
			// Paciente spans columns 0–1, so Entidade starts at column 3.
			c.gridx += 3;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (itemEntidade, c);
			
			c.gridy++;
			c.gridx = 0;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (itemConvenio, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (new JLabel ("Dt. Vencto. Inicial:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textDataVctoIni, c);
			
			c.gridx++;
			
			panelFiltros.add (buttonDataVctoIni, c);
			
			c.gridx++;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Dt. Vencto. Final:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textDataVctoFin, c);
			
			c.gridx++;
			
			panelFiltros.add (buttonDataVctoFin, c);
			
			c.gridy++;
			c.gridx = 0;
			
			panelFiltros.add (new JLabel ("Vl. Total Inicial:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textValorIni, c);
			
			c.gridx += 2;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Vl. Total Final:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textValorFin, c);
			
			c.gridy++;
			c.gridx = 0;
			
			panelFiltros.add (new JLabel ("Número Doc.:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textNumeroDoc, c);
			
			c.gridx += 2;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Número Nota Fiscal:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textNumeroNotaFiscal, c);
			
			// weightx 1 with EAST anchor pushes Consultar to the right edge of the filter row.
			c.gridx += 2;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			
			panelFiltros.add (buttonConsultar, c);
			
			Container panelPrinc = getContentPane ();
			
			panelPrinc.setLayout (new GridBagLayout ());
			c = new GridBagConstraints ();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets (1, 1, 1, 0);
			c.weightx = 0;
			c.weighty = 0;
			
			panelPrinc.add (panelFiltros, c);
			
			c.gridy++;
			c.gridx = 0;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			
			panelPrinc.add(panelTabela, c);
			
			c.gridy++;
			
			panelPrinc.add (panelBotoes, c);
			
			Funcoes.montaEnter ((JComponent) getContentPane ());
			// F2, fired on key release, opens the date picker for whichever vencimento field has
			// focus, the same as its button. With other focus it does nothing.
			ScreenUtil.addActionMap ((JComponent) getContentPane (),
			KeyStroke.getKeyStroke (KeyEvent.VK_F2, 0, true), "F2", new AbstractAction (){
				
				public void actionPerformed (ActionEvent e) {
					
					if (textDataVctoIni.hasFocus()) {
						
						Funcoes.mostraData (textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent (), true);
						
					} else if (textDataVctoFin.hasFocus()) {
						
						Funcoes.mostraData (textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent (), true);
						
					}
				}
			});
			
			pack ();
			setResizable (false);
			ScreenUtil.centralizar (this);		
		}
		
	}

	/**
	 * While executandoOperacoes is true, controlaCampos is run against the busy state.
	 * threadFinalizada clears the flag and runs it again.
	 */
	public void threadIniciada(EventObject e) {
		executandoOperacoes = true;
		controlaCampos();
		repaint();
	}
	
	public void threadFinalizada(EventObject e) {
		executandoOperacoes = false;
		controlaCampos();
		repaint();
	}

	/**
	 * The same keystroke goes into all three input maps, so the action fires whether focus is on
	 * this component, inside it, or anywhere in its window.
	 */
	protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action) {
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getActionMap().put(action_name, action);
	}

}
