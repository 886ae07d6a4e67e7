/*
 * Shows a modal dialog for editing the prices of each exam and material pair in one price table.
 * Each row is built from a code, percentual, porte, custo, a UCO value and a Proibir flag, and is
 * kept in a grid model. The caller creates the dialog with novaInstancia, supplies portes with
 * setPortes and the UCO with setValorUCO, then fills rows with setTabela (from the application
 * server when one is configured, otherwise by SQL) or with setPrecos. After showing the dialog it
 * reads getOK and getPrecosAlterados. A row is edited in the top fields and written back, and the
 * bulk buttons work on many rows at once; these edits mark a row's situation value as 3 unless it
 * is 2.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.cadastro.tabelaPreco.TabelaPrecoUtil;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.ServidorAplicativoUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modal editor that keeps its data in the grid model. It reads the porte combo and the UCO label
 * when computing totals, and it tracks which row is loaded in the top fields through
 * linhaAlterada.
 */
class AlterarPrecosCBHPM extends JDialog implements ActionListener {

	/**
	 * Column indexes into each row array. Rows carry ten values, but the model has only nine
	 * header names, so COLUNA_SITUACAO holds each row's change state without a visible heading.
	 */
	private final int COLUNA_CODIGO = 0;

	private final int COLUNA_MATERIAL = 1;

	private final int COLUNA_DESCRICAO = 2;

	private final int COLUNA_CODIGO_CBHPM = 3;

	private final int COLUNA_PERCENTUAL = 4;

	private final int COLUNA_PORTE = 5;

	private final int COLUNA_CUSTO = 6;

	private final int COLUNA_TOTAL = 7;

	private final int COLUNA_PROIBIR = 8;

	/**
	 * Situation value per row: 1 for rows loaded by setTabela, 2 for rows added by atualizar, 3
	 * once an edit touches a row that is not 2. A row added by atualizar therefore keeps 2 through
	 * later edits.
	 */
	private final int COLUNA_SITUACAO = 9;

	JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);

	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

	/**
	 * Sits beside the edit fields and writes them back to the loaded row through alterarPreco. The
	 * dialog-closing button is buttonOK, not this one.
	 */
	JButton buttonAlterar = ComponenteFactory.novoJButton("OK", this, null, null);

	JButton buttonLimpaCodigo = ComponenteFactory.novoJButton("Limpar Códigos", this, null, null);

	JButton buttonLimpaValor = ComponenteFactory.novoJButton("Limpar Valores", this, null, null);

	/**
	 * When checked, alterarPreco also applies the edit to every other row whose exam code matches
	 * the loaded row, whatever its material.
	 */
	private JCheckBox checkIgnorarMaterial = ComponenteFactory.novoJCheckBox("Alterar o preço do exame ignorando material", 'm');

	private JButton buttonAtualizar = ComponenteFactory.novoJButton("Atualizar exames", 't', this);

	/**
	 * The class is taken from row 0 when it has a value there. On an empty model, column 8 reports
	 * Boolean so the Proibir checkbox renders, and the other columns report String.
	 */
	ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame", "Código", "%", "Porte", "Custo", "Total", "Proibir" }) {
		@Override
		public Class getColumnClass(int c) {
			return getValueAt(0, c) != null ? getValueAt(0, c).getClass() : c == 8 ? Boolean.class : String.class;
		}

		// Asking whether a cell is editable also sets the row's situation to 3 unless it is
		// already 2, so any cell the table inspects for editing is reported as changed. Only the
		// Proibir column (8) can be edited in the grid itself; the other columns change only
		// through the top fields and the buttons.
		@Override
		public boolean isCellEditable(int row, int col) {
			if (AlterarPrecosCBHPM.this.modelo.getValueAt(row, COLUNA_SITUACAO) != null
					&& !AlterarPrecosCBHPM.this.modelo.getValueAt(row, COLUNA_SITUACAO).toString().equals("2")) {
				AlterarPrecosCBHPM.this.modelo.setValueAt(3, row, COLUNA_SITUACAO);
			}
			return col == 8;
		}
	};

	JTable tableExames = new JTable(this.modelo);

	JLabel labelCodigo = ComponenteFactory.novoJLabel("", new Dimension(69, 20));

	JLabel labelMaterial = ComponenteFactory.novoJLabel("", new Dimension(40, 20));

	JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(150, 20));

	JLabel labelUCO = ComponenteFactory.novoJLabel("", new Dimension(69, 20));

	JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(69, 20));

	TTextField textCodigoCBHPM = new TTextField(14, TTextField.CODIGO_PROCEDIMENTO);

	TTextField textPercentual = new TTextField(8, TTextField.DECIMAL, 3);

	JComboBox comboPorte = new JComboBox();

	TTextField textCusto = new TTextField(8, TTextField.DECIMAL, 3);

	TTextField textLocalizar = ComponenteFactory.novoTTextField(100, 3, new Dimension(70, 20), new Dimension(70, 20), null, null, null);

	JLabel labelLocalizar = ComponenteFactory.novoJLabel("Localizar:", 'L', null, this.textLocalizar);
	
	private JButton buttonProibirTodos = ComponenteFactory.novoJButton("Proibir todos", this);
	
	private JButton buttonLimparProibidos = ComponenteFactory.novoJButton("Limpar proibidos", this);
	
	private JButton buttonAtualizarPrecoAumentar = ComponenteFactory.novoJButton("Aumentar percentual", this);

	private JButton buttonAtualizarPrecoDiminuir = ComponenteFactory.novoJButton("Diminuir percentual", this);

	/**
	 * Set by actionPerformed when the dialog closes: true only after buttonOK, false after
	 * Cancelar.
	 */
	private boolean ok = false;

	/**
	 * -1 means no table is chosen; buscaDados, buscaDadosAPI and contarTotalExames return early in
	 * that case.
	 */
	private int codigoTabela = -1;

	/**
	 * Model row currently loaded into the top fields, or -1 when none. alterarLinha sets it, and
	 * alterarPreco resets it after writing back.
	 */
	private int linhaAlterada = -1;

	/**
	 * Column index last clicked in the header. The Localizar field searches this column.
	 */
	private int colunaOrdenada = 0;

	private TabelaPrecoService service = new TabelaPrecoService();

	/**
	 * Picks the constructor that matches the owner's type. Any owner that is neither a JFrame nor
	 * a JDialog, including null, yields null, so callers must check the result.
	 */
	public static AlterarPrecosCBHPM novaInstancia(Object owner) {
		if (owner instanceof JFrame) {
			return new AlterarPrecosCBHPM((Frame) owner);
		} else if (owner instanceof JDialog) {
			return new AlterarPrecosCBHPM((Dialog) owner);
		}

		return null;
	}

	public AlterarPrecosCBHPM(Frame owner) {
		super(owner, "Alterar preços de exames");

		montaTela();
	}

	public AlterarPrecosCBHPM(Dialog owner) {
		super(owner, "Alterar preços de exames");

		montaTela();
	}

	/**
	 * Stores the table code, then loads its rows, from the application server when Variaveis
	 * reports one is configured and by SQL otherwise. Errors from either path are shown in a
	 * message instead of being thrown.
	 */
	public void setTabela(int codigoTabela) {
		this.codigoTabela = codigoTabela;

		try {
			if(Variaveis.temServidorAplicativoConfigurado()) {
				buscaDadosAPI();
			} else {
				buscaDados();
			}
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os preços da tabela.\nMensagem: " + e.getMessage(), e.getStackTrace(), "AlterarPrecosAMB (181)");
		}
	}

	/**
	 * Replaces the combo's contents with the given portes. pegaPorte, mostraTotal and alterarPreco
	 * all read this combo, so this must run before rows are loaded or edited. alterarPreco calls
	 * toString on the combo's selection, which fails when the combo is empty.
	 */
	public void setPortes(ArrayList<PorteTabelaCBHPM> portes) {
		this.comboPorte.removeAllItems();

		for(PorteTabelaCBHPM p : portes) {
			this.comboPorte.addItem(p);
		}
	}

	/**
	 * GETs the table's prices as a JSON array, passing filial and tabela as query parameters and
	 * sending the login and the TabelaPreco access module. A non-2xx status throws an IOException
	 * with the code. A body that is missing or reports a length of exactly 0 also throws. A body
	 * of unknown length (-1) is read and parsed.
	 */
	public static JSONArray consultarTabelaPreco(int filial, int tabela) throws Exception {
		HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/precoscbhpm"))
				.newBuilder()
				.addQueryParameter("filial", String.valueOf(filial))
				.addQueryParameter("tabela", String.valueOf(tabela))
				.build();
		
		Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login, TabelaPreco.getModuloAcesso());
		
		try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("Falha na requisição HTTP: " + response.code() + " - " + response.message());
			}
			
			ResponseBody body = response.body();
			if (body == null || body.contentLength() == 0) {
				throw new IOException("Resposta sem corpo (body nulo)");
			}
			
			String jsonString = body.string();
			return new JSONArray(jsonString);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Adds one row per JSON element and keeps the rows already in the model. Each element must
	 * hold a material object with codigo and descricao, and a porte object with porte and valor;
	 * getJSONObject, getInt, getString and getDouble throw when these are missing, and setTabela
	 * reports that. abreviatura falls back to an empty string.
	 */
	private void buscaDadosAPI() throws Exception {
		if(this.codigoTabela == -1) {
			return;
		}
		
		 JSONArray json = consultarTabelaPreco(Integer.parseInt(Variaveis.filialPadrao), this.codigoTabela);
		 
		  for(int i = 0; i < json.length(); i++){
				 JSONObject item = json.getJSONObject(i);
				 
				 DadosMaterial material = new DadosMaterial(item.getJSONObject("material").getInt("codigo"),
						 item.getJSONObject("material").getString("descricao"), true, false);
				 
				 material.setAbreviatura(item.getJSONObject("material").optString("abreviatura", ""));
				 material.setShowAbreviatura(true);
				 
				 PorteTabelaCBHPM porte = new PorteTabelaCBHPM(item.getJSONObject("porte").getString("porte"), item.getJSONObject("porte").getDouble("valor"));
				 
				 // The total is computed from the raw strings, before formatting. When percentual
				 // or valor is an empty string, the cell is shown blank rather than as 0.
				 double total = TabelaPrecoUtil.calculaTotalExameTipoCBHPM(item.optString("percentual"), item.optString("valor"), item.optString("uco"), porte);
				 
				 this.modelo.addLine(new Object[] { 
						 						item.optString("codigoExame"),
												material,
												item.optString("descricaoExame"),
												item.optString("codigoAMB"), 
												Funcoes.textoVazio(item.optString("percentual")) ? "" : Funcoes.formataDecimal(this.textPercentual.getMaskDecimal(), item.optDouble("percentual")),
												item.optJSONObject("porte").getString("porte"),
												Funcoes.textoVazio(item.optString("valor")) ? "" : Funcoes.formataDecimal(this.textCusto.getMaskDecimal(), item.optDouble("valor")),
												Funcoes.formataDecimal(total),
												item.optBoolean("proibido"),
												1
				 });
			}
	}
	
	/**
	 * JDBC path for the same rows. It clears the model first, then adds one row per detail line of
	 * the table in the default filial, ordered by exam then material. The left joins keep detail
	 * lines whose exam, porte or table header has no match; those columns then come back null.
	 */
	private void buscaDados() {
		if(this.codigoTabela == -1) {
			return;
		}

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, a.dtp_proibido, a.dtp_valor, a.dtp_codamb, ");
		buf.append("a.dtp_percentual, a.tpp_porte, b.exa_descricao, c.tpp_valor, d.tpe_uco ");
		buf.append("from detalhetabelapreco a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
		buf.append("left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
		buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.tpe_codigo = ").append(this.codigoTabela);
		buf.append(" order by a.exa_codigo, a.mco_codigo");

		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			this.modelo.clear();

			while(rs.next()) {
				// Each row triggers a separate material lookup through ExameUtil, so the cost
				// grows with the number of rows.
				DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
				material.setShowAbreviatura(true);

				PorteTabelaCBHPM porte = new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor"));

				double total = TabelaPrecoUtil.calculaTotalExameTipoCBHPM(rs.getString("dtp_percentual"), rs.getString("dtp_valor"), rs.getString("tpe_uco"), porte);

				this.modelo.addLine(new Object[] { 
						rs.getString("exa_codigo"), 
						material, 
						rs.getString("exa_descricao"),
						DBUtil.campoNull(rs.getString("dtp_codamb")) ? "" : rs.getString("dtp_codamb"), 
						DBUtil.campoNull(rs.getString("dtp_percentual")) ? "" : Funcoes.formataDecimal(this.textPercentual.getMaskDecimal(), rs.getDouble("dtp_percentual")),
						rs.getString("tpp_porte"), 
						DBUtil.campoNull(rs.getString("dtp_valor")) ? "" : Funcoes.formataDecimal(this.textCusto.getMaskDecimal(), rs.getDouble("dtp_valor")),
						Funcoes.formataDecimal(total),
						rs.getBoolean("dtp_proibido"),
						1 });
			}

			Conexao.fecharResultSet(rs);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TabelaPreco (1430)");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Counts the same detail lines that buscaDados would load, using the same joins and filter. It
	 * returns 0 when no table is set, and also returns 0 after showing the error message when the
	 * query fails.
	 */
	private int contarTotalExames() {
		if(this.codigoTabela == -1) {
			return 0;
		}

		int retorno = 0;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select count(a.exa_codigo) ");
		buf.append("from detalhetabelapreco a ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		buf.append("left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
		buf.append("left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
		buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.tpe_codigo = ").append(this.codigoTabela);

		try {
			ResultSet rs = Conexao.executeQuery(st, buf);

			if(rs.next()) {
				retorno = rs.getInt(1);
			}

			Conexao.fecharResultSet(rs);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TabelaPreco (1430)");
		} finally {
			Conexao.fecharStatement(st);
		}

		return retorno;
	}

	/**
	 * Linear, case-insensitive search of the combo for the porte code. It returns null when the
	 * code is not among the portes given to setPortes; for example "3a" matches an item whose
	 * porte is "3A".
	 */
	private PorteTabelaCBHPM pegaPorte(String porte) {
		for(int i = 0; i < this.comboPorte.getItemCount(); i++) {
			PorteTabelaCBHPM p = (PorteTabelaCBHPM) this.comboPorte.getItemAt(i);
			if(p.getPorte().equalsIgnoreCase(porte)) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Adds one row per given price without clearing the model. The total is percentual times the
	 * porte's value plus custo times the UCO label. For example, percentual 1.5 with a porte
	 * valued 20 gives 30, and custo 2 with UCO 10 gives 20, so the total is 50. Call setPortes and
	 * setValorUCO first: a porte that is not found, or a UCO label that is not numeric,
	 * contributes 0.
	 */
	public void setPrecos(ArrayList<PrecosAlterados> precos) {
		for(PrecosAlterados p : precos) {
			PorteTabelaCBHPM porte = pegaPorte(p.getPorte());
			double valorUCO = Funcoes.isNumeric(this.labelUCO.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.labelUCO.getText())) : 0.0;
			double total = (p.getPercentual() * (porte != null ? porte.getValor() : 0.0) + (p.getValorCusto() * valorUCO));

			this.modelo.addLine(new Object[] { 
					p.getCodigoExame(), 
					p.getMaterial(), 
					p.getDescricaoExame(), 
					p.getCodigoAMB(), 
					Funcoes.formataDecimal(this.textPercentual.getMaskDecimal(), p.getPercentual()), 
					p.getPorte(), 
					Funcoes.formataDecimal(this.textCusto.getMaskDecimal(), p.getValorCusto()), 
					Funcoes.formataDecimal(total),
					p.isProibido(),
					p.getSituacaoPreco() });
		}
	}

	/**
	 * Returns one entry per row in model order, whatever its situation. The situation is copied
	 * into each entry, so the receiver can tell loaded (1), added (2) and edited (3) rows apart.
	 * The last two constructor arguments are always null here.
	 */
	public ArrayList<PrecosAlterados> getPrecosAlterados() {
		ArrayList<PrecosAlterados> precos = new ArrayList<PrecosAlterados>();

		for(int i = 0; i < this.modelo.getRowCount(); i++) {
			// Columns 0 and 3 must be non-null. Column 8 must hold a Boolean and column 9 an
			// Integer, or the casts fail. Custo or percentual that is not numeric is returned as
			// 0.0.
			precos.add(new PrecosAlterados(this.modelo.getValueAt(i, 0).toString(), (DadosMaterial)this.modelo.getValueAt(i, 1), 
					this.modelo.getValueAt(i, 2) == null ? "" : this.modelo.getValueAt(i, 2).toString(), this.modelo.getValueAt(i, 3).toString(),
					Funcoes.isNumeric(this.modelo.getValueAt(i, COLUNA_CUSTO).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(this.modelo.getValueAt(i, COLUNA_CUSTO).toString())) : 0.0,
					Funcoes.isNumeric(this.modelo.getValueAt(i, COLUNA_PERCENTUAL).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(this.modelo.getValueAt(i, COLUNA_PERCENTUAL).toString())) : 0.0,
					this.modelo.getValueAt(i, COLUNA_PORTE) != null ? this.modelo.getValueAt(i, COLUNA_PORTE).toString() : "",
					((Boolean)this.modelo.getValueAt(i, COLUNA_PROIBIR)).booleanValue(),
					((Integer)this.modelo.getValueAt(i, COLUNA_SITUACAO)).intValue(),
					null, null));
		}

		return precos;
	}

	/**
	 * Builds the layout on a GridBagLayout. Row 0 holds the captions, row 1 the edit fields and
	 * the buttonAlterar, row 2 the table, row 3 the Localizar field, and row 4 the bulk buttons
	 * with OK and Cancelar. It then wires the listeners that load a row, recompute the total and
	 * search the table.
	 */
	private void montaTela() {
		this.tableExames.setToolTipText("F2 - Pesquisa avançada");
		this.tableExames.setDefaultRenderer(Object.class, new ModeloTabRendererExames(5));
		this.tableExames.getTableHeader().setReorderingAllowed(false);
		this.tableExames.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The column is taken from the click position in the header. The model's own mouse
				// handler then receives the same click.
				AlterarPrecosCBHPM.this.colunaOrdenada = AlterarPrecosCBHPM.this.tableExames.getColumnModel().getColumnIndexAtX(e.getX());
				AlterarPrecosCBHPM.this.modelo.mouseClicked(e);
			}
		});

		JPanel panelCentral = new JPanel(new GridBagLayout());
		panelCentral.setBorder(ScreenUtil.criarBordaVazia());
		setLayout(new BorderLayout());

		add(panelCentral, BorderLayout.CENTER);

		setModal(true);
		setSize(new Dimension(740, 528));
		setResizable(false);

		ScreenUtil.setBorda(new Component[] { this.labelCodigo, this.labelMaterial, this.labelExame, this.labelTotal, this.labelUCO }, new TitledBorder(""));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		panelCentral.add(new JLabel("Código"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Mat."), c);
		c.gridx++;
		panelCentral.add(new JLabel("Exame"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Código"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Percentual"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Porte"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Custo"), c);
		c.gridx++;
		panelCentral.add(new JLabel("UCO"), c);
		c.gridx++;
		panelCentral.add(new JLabel("Total"), c);
		c.gridx++;
		panelCentral.add(new JPanel(), c);
		c.gridx = 0;
		c.gridy++;

		this.labelCodigo.setMinimumSize(new Dimension(70, 20));
		panelCentral.add(this.labelCodigo, c);
		c.gridx++;
		this.labelMaterial.setMinimumSize(new Dimension(40, 20));
		panelCentral.add(this.labelMaterial, c);
		c.gridx++;
		c.gridx++;
		this.textCodigoCBHPM.setPreferredSize(new Dimension(120, 20));
		this.textCodigoCBHPM.setMinimumSize(new Dimension(120, 20));
		panelCentral.add(this.textCodigoCBHPM, c);
		c.gridx++;
		this.textPercentual.setPreferredSize(new Dimension(80, 20));
		this.textPercentual.setMinimumSize(new Dimension(80, 20));
		panelCentral.add(this.textPercentual, c);
		c.gridx++;
		this.comboPorte.setPreferredSize(new Dimension(80, 20));
		this.comboPorte.setMinimumSize(new Dimension(80, 20));
		panelCentral.add(this.comboPorte, c);
		c.gridx++;		
		this.textCusto.setPreferredSize(new Dimension(80, 20));
		this.textCusto.setMinimumSize(new Dimension(80, 20));
		panelCentral.add(this.textCusto, c);
		c.gridx++;
		this.labelUCO.setPreferredSize(new Dimension(80, 20));
		this.labelUCO.setMinimumSize(new Dimension(80, 20));
		panelCentral.add(this.labelUCO, c);
		c.gridx++;
		this.labelTotal.setPreferredSize(new Dimension(80, 20));
		this.labelTotal.setMinimumSize(new Dimension(80, 20));
		panelCentral.add(this.labelTotal, c);
		c.gridx++;
		this.buttonAlterar.setPreferredSize(new Dimension(40, 20));
		this.buttonAlterar.setMinimumSize(new Dimension(40, 20));
		this.buttonAlterar.setMaximumSize(new Dimension(40, 20));
		panelCentral.add(this.buttonAlterar, c);
		// labelExame goes back to column 2 of row 1, which the edit fields skipped, and takes the
		// spare width with weightx 1.
		c.gridx = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.labelExame.setMinimumSize(new Dimension(30, 20));
		panelCentral.add(this.labelExame, c);
		c.gridx = 0;
		c.gridy = 3;

		c.gridwidth = 10;
		JPanel panelLocalizar = new JPanel(new GridBagLayout());

		panelCentral.add(panelLocalizar, c);
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;

		panelLocalizar.add(this.labelLocalizar, cons);
		cons.gridx++;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;

		panelLocalizar.add(this.textLocalizar, cons);
		c.gridy = 4;

		JPanel panelBotoes = new JPanel(new GridBagLayout());
		panelCentral.add(panelBotoes, c);

		// a tabela fica na linha 2, entre os campos de edição e a localização
		c.gridy = 2;	
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		panelCentral.add(new JScrollPane(this.tableExames), c);
		GridBagConstraints cAux = new GridBagConstraints();
		cAux.weightx = 1;
		cAux.fill = GridBagConstraints.HORIZONTAL;
		
		panelBotoes.add(this.buttonAtualizar, cAux);
		cAux.gridx = 1;
		
		panelBotoes.add(this.buttonLimpaCodigo, cAux);
		cAux.gridx = 2;
		
		panelBotoes.add(this.buttonLimpaValor, cAux);
		cAux.gridy = 1;
		cAux.gridx = 0;
		
		panelBotoes.add(this.buttonProibirTodos, cAux);
		cAux.gridx = 1;
		panelBotoes.add(this.buttonLimparProibidos, cAux);
		
		cAux.gridx = 2;
		
		panelBotoes.add(this.buttonAtualizarPrecoAumentar, cAux);
		cAux.gridx = 0;
		cAux.gridy = 2;

		panelBotoes.add(this.buttonAtualizarPrecoDiminuir, cAux);
		cAux.gridy = 3;
		
		cAux.gridx = 0;
		cAux.gridwidth = 3;
		
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(this.checkIgnorarMaterial, BorderLayout.WEST);
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(this.buttonOK);
		p.add(this.buttonCancelar);
		
		p1.add(p, BorderLayout.EAST);
		panelBotoes.add(p1, cAux);
		
		Funcoes.montaEnter(panelCentral);

		Funcoes.montaEnter(panelCentral);
		this.modelo.setColumnSize(new int[] { 70, 40, 0, 105, 70, 40, 70, 70, 40 }, this.tableExames);

		// This renderer replaces the ModeloTabRendererExames set at the start of montaTela, so the
		// table uses the default renderer for Object cells.
		this.tableExames.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());

		this.tableExames.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks on the Proibir column (8) are excluded so that toggling the checkbox does
				// not also load the row into the edit fields.
				if(e.getClickCount() == 2 && AlterarPrecosCBHPM.this.tableExames.getSelectedColumn() < 8) {
					alterarLinha(AlterarPrecosCBHPM.this.tableExames.getSelectedRow());
				}
			}
		});

		this.tableExames.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The space bar is consumed so the table does not act on it
				// itself, and the row is loaded later so the selection is read after this event is
				// done.
				if(e.getKeyCode() == KeyEvent.VK_SPACE && AlterarPrecosCBHPM.this.tableExames.getSelectedRow() > -1) {
					e.consume();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							alterarLinha(AlterarPrecosCBHPM.this.tableExames.getSelectedRow());
						}
					});
				} else if(e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaAvancada();
				}
			}
		});

		// keyPressed runs before the typed character reaches the field, so the character is
		// appended to the current text to search for what the field will contain. For example,
		// with "GL" in the field and "I" pressed, the search uses "GLI" in the column last clicked
		// in the header.
		this.textLocalizar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaAvancada();
				} else {
					int pos = AlterarPrecosCBHPM.this.modelo.localizarParcial(AlterarPrecosCBHPM.this.colunaOrdenada, 
							AlterarPrecosCBHPM.this.textLocalizar.getText() + (Funcoes.textoVazio(String.valueOf(e.getKeyChar())) ? "" : String.valueOf(e.getKeyChar())));

					if(pos > -1) {
						AlterarPrecosCBHPM.this.tableExames.setRowSelectionInterval(pos, pos);
						AlterarPrecosCBHPM.this.tableExames.scrollRectToVisible(AlterarPrecosCBHPM.this.tableExames.getCellRect(pos, 0, true));
					}
				}
			}
		});

		// Selecting the whole text on focus lets typing replace the old number instead of
		// appending to it.
		this.textPercentual.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				AlterarPrecosCBHPM.this.textPercentual.selectAll();
			}
		});

		this.textCusto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				AlterarPrecosCBHPM.this.textCusto.selectAll();
			}
		});

		// keyReleased runs after the field's text has changed, so mostraTotal reads the new value.
		// Changing the porte combo also recomputes the total.
		this.textPercentual.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mostraTotal();
			}
		});

		this.textCusto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				mostraTotal();
			}
		});

		this.comboPorte.addActionListener(e -> mostraTotal());

		ScreenUtil.centralizar(this);

		// The model is empty when this runs, so the initial sort on column 0 only sets up the
		// ordering for later rows.
		ScreenUtil.requisitarFoco(this.textCodigoCBHPM);

		this.modelo.ordenarColuna(this.colunaOrdenada);
	}

	/**
	 * Opens the exam search and, when an exam is chosen, sorts the table by code and selects the
	 * first row returned for that exa_codigo. colunaOrdenada is not updated here, so later
	 * Localizar searches still use the column last clicked in the header.
	 */
	private void pesquisaAvancada() {
		Hashtable resultado = Pesquisas.exameAMB(this, false, false);

		if(resultado != null) {
			String codigo = resultado.get("exa_codigo").toString();

			this.modelo.ordenarColuna(COLUNA_CODIGO);
			int pos = this.modelo.localizar(COLUNA_CODIGO, codigo);

			if(pos > -1) {
				this.tableExames.setRowSelectionInterval(pos, pos);
				this.tableExames.scrollRectToVisible(this.tableExames.getCellRect(pos, 0, true));
			}
		}
	}

	public boolean getOK() {
		return this.ok;
	}

	/**
	 * Dispatches by event source. Any source not matched explicitly, which among the registered
	 * buttons is OK or Cancelar, sets ok and hides the modal dialog, returning control to the code
	 * that showed it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.buttonAlterar) {
			alterarPreco();
		} else if(e.getSource() == this.buttonLimpaCodigo) {
			// Clears only the code column (3). The values button clears percentual, porte, custo
			// and total (4 to 7) and leaves the codes alone.
			limpaValores(new int[] { 3 }, "Códigos");
		} else if(e.getSource() == this.buttonLimpaValor) {
			limpaValores(new int[] { 6, 4, 5, 7 }, "Percentuais/Portes/Custos");
		} else if(e.getSource() == this.buttonAtualizar) {
			atualizar();
		} else if(e.getSource() == this.buttonProibirTodos) {			
			if(Funcoes.mensagem(this, "Confirma a proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				for(int i = 0; i < this.modelo.getRowCount(); i++) {
					this.modelo.setValueAt(true, i, 8);
					if(this.modelo.getValueAt(i, COLUNA_SITUACAO) != null && !this.modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
						this.modelo.setValueAt(3, i, COLUNA_SITUACAO);
					}
				}
			}
		} else if(e.getSource() == this.buttonLimparProibidos) {
			if(Funcoes.mensagem(this, "Confirma a remoção da proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				for(int i = 0; i < this.modelo.getRowCount(); i++) {
					// A Boolean cell's text is never empty, so for Boolean cells every row is set
					// to false and marked as changed, including rows that were already false.
					if(!Funcoes.textoVazio(this.modelo.getValueAt(i, 8).toString())) {
						this.modelo.setValueAt(false, i, 8);
						if(this.modelo.getValueAt(i, COLUNA_SITUACAO) != null && !this.modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
							this.modelo.setValueAt(3, i, COLUNA_SITUACAO);
						}
					}
				}
			}
		} else if(e.getSource() == this.buttonAtualizarPrecoAumentar || e.getSource() == this.buttonAtualizarPrecoDiminuir) {
			boolean isDiminuirPercentual = e.getSource() == this.buttonAtualizarPrecoDiminuir;
			SolicitarPercentual sp = SolicitarPercentual.novaInstancia(this);

			if(sp != null) {
				// The option to apply only to selected rows starts checked when more than one row
				// is selected. The option is still honoured with a single selected row, because
				// the test below only needs one selected row.
				sp.setApenasExamesSelecionados(this.tableExames.getSelectedRowCount() > 1);
				sp.setVisible(true);

				// Nothing changes when the dialog is cancelled or the percentage is zero or
				// negative. Otherwise the rows are either the selected rows or all rows.
				if(sp.ok() && (sp.getPercentual() > 0)) {
					int[] linhas = new int[this.modelo.getRowCount()];

					if(sp.isApenasExamesSelecionados() && this.tableExames.getSelectedRowCount() > 0) {
						linhas = this.tableExames.getSelectedRows();
					} else {
						for(int i = 0; i < this.modelo.getRowCount(); i++) {
							linhas[i] = i;
						}
					}

					for(int i : linhas) {
						// Only the Custo column (6) is scaled, and rows whose custo is blank or
						// not numeric are skipped. Funcoes.calculaPercentual raises or lowers the
						// current custo by the percentage, with optional rounding of cents, and
						// the total is then recomputed from the row's own percentual and porte.
						if(this.modelo.getValueAt(i, 6) != null && !Funcoes.textoVazio(this.modelo.getValueAt(i, 6).toString()) && Funcoes.isNumeric(this.modelo.getValueAt(i, 6).toString())) {
							double valorAtual = Double.parseDouble(Funcoes.limpaDecimal(this.modelo.getValueAt(i, 6).toString()));
							BigDecimal valor = Funcoes.calculaPercentual(sp.getPercentual(), valorAtual, sp.isArredondarCentavos(), isDiminuirPercentual, 4);

							this.modelo.setValueAt(Funcoes.formataDecimal(this.textCusto.getMaskDecimal(), valor.doubleValue()), i, 6);

							String percentual = this.modelo.getValueAt(i, COLUNA_PERCENTUAL).toString();
							String custo = this.modelo.getValueAt(i, COLUNA_CUSTO).toString();
							String porte = this.modelo.getValueAt(i, COLUNA_PORTE) != null ? this.modelo.getValueAt(i, COLUNA_PORTE).toString() : "";

							this.modelo.setValueAt(Funcoes.formataDecimal(calculaTotalExame(percentual, custo, this.labelUCO.getText(), porte)), i, COLUNA_TOTAL);

							if(this.modelo.getValueAt(i, COLUNA_SITUACAO) != null && !this.modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
								this.modelo.setValueAt(3, i, COLUNA_SITUACAO);
							}
						}
					}
				}
			}
		} else {
			this.ok = (e.getSource() == this.buttonOK);
			setVisible(false);
		}
	}

	/**
	 * Fetches the exam and material list (from the API when a server is configured, otherwise by
	 * JDBC) and adds a row for each pair not yet in the table. New rows have empty codes and
	 * values, total "0,00", Proibir false and situation 2. The success message is shown even when
	 * the list is empty and nothing is added.
	 */
	private void atualizar()  {
		ArrayList<ExameMatColetaVO> listaExames = null;
		
		try {
			if(Variaveis.temServidorAplicativoConfigurado()) {
				listaExames = this.service.carregarListaExamesAPI(Variaveis.filialPadrao);
			} else {
				listaExames = this.service.carregarListaExamesJDBC(Variaveis.filialPadrao);
			}

			if ((listaExames != null) && !listaExames.isEmpty()) {
				for (ExameMatColetaVO exame : listaExames) {
					DadosMaterial material = new DadosMaterial(exame.getMaterial().getCodigo(), exame.getMaterial().getDescricao(), false, false);
					material.setAbreviatura(exame.getMaterial().getAbreviatura());
					if (material != null) {
						material.setShowAbreviatura(true);

						if (!achaExame(exame.getExame().getCodigo(), material)) {
							this.modelo.addLine(new Object[] { 
									exame.getExame().getCodigo(), 
									material, 
									exame.getExame().getDescricao(), 
									"",
									"",
									"",
									"",
									"0,00",
									false,
									2 });
						}
					}
				}
			}

			Funcoes.mensagem(this, "A atualização de preços dos exames foi concluída com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível atualizar a lista de exames.\nMensagem: " + e.getMessage(), e.getStackTrace(), "AlterarPrecosCBHPM (1440)");
		}
	}

	/**
	 * Matches the exam code case-insensitively and the material by numeric code. Each call scans
	 * every row, so atualizar takes time proportional to the list size times the row count.
	 */
	private boolean achaExame(String exame, DadosMaterial material) {
		for(int i = 0; i < this.modelo.getRowCount(); i++) {
			String e = this.modelo.getValueAt(i, COLUNA_CODIGO).toString();
			DadosMaterial m = (DadosMaterial)this.modelo.getValueAt(i, COLUNA_MATERIAL);

			if(e.equalsIgnoreCase(exame) && m.getCodigo() == material.getCodigo()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Asks for confirmation, then blanks the given columns in every row and marks each row as 3
	 * unless it is 2. Column indexes not below the model's column count are skipped.
	 */
	private void limpaValores(final int[] colunas, String textoLimpar) {
		if(Funcoes.mensagem(this, "Confirma a remoção dos valores da coluna " + textoLimpar, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			for(int i = 0; i < this.modelo.getRowCount(); i++) {
				for(int c : colunas) {
					if(c < this.modelo.getColumnCount()) {						
						this.modelo.setValueAt("", i, c);
						if(this.modelo.getValueAt(i, COLUNA_SITUACAO) != null && !this.modelo.getValueAt(i, COLUNA_SITUACAO).toString().equals("2")) {
							this.modelo.setValueAt(3, i, COLUNA_SITUACAO);
						}
					}
				}				
			}
		}
	}

	/**
	 * Copies one model row into the top fields and remembers it in linhaAlterada. The code,
	 * description, CBHPM code and percentual cells are cast to String, so those cells must hold
	 * strings, as they do for rows built in this file. When the row's porte is blank or is not in
	 * the combo, the combo keeps its previous selection.
	 */
	private void alterarLinha(int linha) {
		if(linha > -1) {
			this.labelCodigo.setText((String)this.modelo.getValueAt(linha, COLUNA_CODIGO));
			this.labelMaterial.setText(((DadosMaterial)this.modelo.getValueAt(linha, COLUNA_MATERIAL)).getAbreviatura());
			this.labelExame.setText((String)this.modelo.getValueAt(linha, COLUNA_DESCRICAO));
			this.textCodigoCBHPM.setText((String)this.modelo.getValueAt(linha, COLUNA_CODIGO_CBHPM));
			this.textPercentual.setText((String)this.modelo.getValueAt(linha, COLUNA_PERCENTUAL));
			String porte = this.modelo.getValueAt(linha, COLUNA_PORTE) != null ? this.modelo.getValueAt(linha, COLUNA_PORTE).toString() : "";

			if(!Funcoes.textoVazio(porte)) {
				PorteTabelaCBHPM p = pegaPorte(porte);
				if(p != null) {
					this.comboPorte.setSelectedItem(p);
				}
			}

			this.textCusto.setText(this.modelo.getValueAt(linha, COLUNA_CUSTO).toString());
			this.labelTotal.setText(this.modelo.getValueAt(linha, COLUNA_TOTAL).toString());
			this.linhaAlterada = linha;

			ScreenUtil.requisitarFoco(this.textCodigoCBHPM);
		} // end if linha > -1
	}

	/**
	 * Recomputes the total shown beside the fields from the current percentual text, custo text,
	 * UCO label and selected porte. alterarPreco copies this label into the row, so the label must
	 * be current when the write-back happens.
	 */
	private void mostraTotal() {
		PorteTabelaCBHPM p = (PorteTabelaCBHPM)this.comboPorte.getSelectedItem();
		this.labelTotal.setText(Funcoes.formataDecimal(TabelaPrecoUtil.calculaTotalExameTipoCBHPM(this.textPercentual.getText(), this.textCusto.getText(),
				this.labelUCO.getText(), p).doubleValue()));
	}

	/**
	 * Works on the porte code rather than a combo selection and returns 0.0 when that code is not
	 * among the combo's portes.
	 */
	private double calculaTotalExame(String percentual, String custo, String uco, String porte) {
		PorteTabelaCBHPM p = pegaPorte(porte);

		if(p == null) {
			return 0.0;
		}

		return TabelaPrecoUtil.calculaTotalExameTipoCBHPM(percentual, custo, uco, p);
	}

	/**
	 * Stores the UCO as formatted text in a label. setPrecos, mostraTotal and the percentage
	 * buttons read it back from the label, so this must be called before setPrecos.
	 */
	public void setValorUCO(double uco) {
		this.labelUCO.setText(Funcoes.formataDecimal(uco));
	}

	/**
	 * Writes the edit fields into the loaded row, and into every row with the same exam code when
	 * the ignore-material box is checked; indexOf keeps a row from being listed twice. Afterwards
	 * the fields are cleared and linhaAlterada is reset to -1, so a second click does nothing
	 * unless a row is loaded again.
	 */
	private void alterarPreco() {		
		ArrayList<Integer> linhas = new ArrayList<Integer>();

		if(this.linhaAlterada > -1) {
			linhas.add(Integer.valueOf(this.linhaAlterada));
		}

		if(this.checkIgnorarMaterial.isSelected()) {
			for(int i = 0; i < this.modelo.getRowCount(); i++) {
				if(this.modelo.getValueAt(i, COLUNA_CODIGO).toString().equals(this.labelCodigo.getText()) && linhas.indexOf(i) < 0) {
					linhas.add(i);
				}
			}
		}

		for(int linha : linhas) {		

			this.modelo.setValueAt(this.textCodigoCBHPM.getText(), linha, COLUNA_CODIGO_CBHPM);
			this.modelo.setValueAt(this.comboPorte.getSelectedItem().toString(), linha, COLUNA_PORTE);

			// Commas are turned into dots before the numeric check and the parse, so "12,5" is
			// stored as 12.5 under the field's mask, while text that is not numeric is stored as
			// "0,00".
			if(!Funcoes.isNumeric(this.textPercentual.getText().replaceAll(",", "."))) {			
				this.modelo.setValueAt("0,00", linha, COLUNA_PERCENTUAL);
			} else {
				this.modelo.setValueAt(Funcoes.formataDecimal(this.textPercentual.getMaskDecimal(), Double.parseDouble(this.textPercentual.getText().replaceAll(",", "."))), linha, COLUNA_PERCENTUAL);
			}

			if(!Funcoes.isNumeric(this.textCusto.getText().replaceAll(",", "."))) {
				this.modelo.setValueAt("0,00", linha, COLUNA_CUSTO);
			} else {
				this.modelo.setValueAt(Funcoes.formataDecimal(this.textCusto.getMaskDecimal(), Double.parseDouble(this.textCusto.getText().replaceAll(",", "."))), linha, COLUNA_CUSTO);
			}

			// The total is taken from the label that mostraTotal keeps updated, not recomputed
			// here, so it reflects the porte selected in the combo and the UCO label.
			this.modelo.setValueAt(this.labelTotal.getText(), linha, COLUNA_TOTAL);
			if(this.modelo.getValueAt(linha, COLUNA_SITUACAO) != null && !this.modelo.getValueAt(linha, COLUNA_SITUACAO).toString().equals("2")) {
				this.modelo.setValueAt(3, linha, COLUNA_SITUACAO);
			}
		}

		this.labelCodigo.setText("");
		this.labelMaterial.setText("");
		this.labelExame.setText("");
		this.textPercentual.clear();
		this.textCodigoCBHPM.clear();
		this.textCusto.clear();
		this.labelTotal.setText("");
		this.linhaAlterada = -1;

		ScreenUtil.requisitarFoco(this.tableExames);
	}
}
