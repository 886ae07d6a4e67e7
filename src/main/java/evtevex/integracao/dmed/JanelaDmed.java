/*
 * Swing form that consults health-service payments for one branch CNPJ over a date range and
 * exports them as electronic declaration files. The branch list is loaded once into the combo when
 * the form is built, and each entry caches that branch's stored declaration XML. Consultar fills
 * the grid from a grouped SQL query. Configurar and Exportar build a Dmed from the selected
 * branch's XML; configuration results are written back to the entry and through FilialService.
 * Exporting writes one file per non-empty XML, then stamps the exported cash entries using the
 * keys that Dmed.criarArquivo put into the shared lancamentos map.
 */
package evtevex.integracao.dmed;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Funcionalidades nesta classe:
 * <br><br>
 * 1. consultar valores de pagamentos por período que vão entrar no arquivo de Dmed;
 * <br><br>
 * 2. gerar o arquivo xml para enviar na receita - tabela do sistema: filiais_postocoleta.fil_xmldmed.
 */
public class JanelaDmed extends FrmCadPadraoBean implements ActionListener {

	/**
	 * Only enabled when status allows editing and the grid holds at least one row, so a
	 * consultation must come before an export.
	 */
	private JButton buttonExportar         = ComponenteFactory.novoJButton("Exportar"     , 'E', this);	
	private JComboBox comboFilial          = new JComboBox<>();
	
	private TTextField textDataInicial     = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal       = new TTextField(10, TTextField.DATA);
	private JButton buttonDataInicial      = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal        = ComponenteFactory.novoJButton(this, true);
	private JButton buttonConsultar        = ComponenteFactory.novoJButton("Consultar", 'C', this);
	private JButton buttonConfigurar       = ComponenteFactory.novoJButton("Configurar", 'o', this);
	/**
	 * The flag is read twice: by consultarPacientes to add invoice joins, and by gerarArquivoDmed,
	 * which passes it to criarArquivo so the file follows the same filter.
	 */
	private JCheckBox checkSomenteLancamentosComNota = ComponenteFactory.novoJCheckBox("Somente pagamentos associados à notas fiscais", 'S', this);
	
    /**
     * Grid columns in display order; consultarPacientes fills each row in exactly this order, with
     * the total already formatted as text.
     */
    private ModeloGridTable modelo         = new ModeloGridTable(new String[]{ "Pagador", "CPF Pagador", "Nome Beneficiário", "CPF Beneficiário", "Total" });
	private JTable tabela                  = new JTable(this.modelo);
	private JPanel panelConsulta           = new JPanel(new GridBagLayout());
	
	public String nois;
	
	/**
	 * Replaced with a new Dmed on every Configurar or Exportar click, so gerarArquivoDmed always
	 * works on the declaration built by the current click.
	 */
	private Dmed declaracao                = null;	
	/**
	 * Filled by Dmed.criarArquivo during an export; each value is a four-element array of branch,
	 * entry, station and declaration year that is passed to atualizaLancamento.
	 */
	private HashMap<String, String[]> lancamentos;

	public static long getModuloAcesso() {
		return Long.parseLong( "0908000100" );
	}	

	public JanelaDmed(){
		montaTela();
	}

	/**
	 * Builds the filter panel in a GridBagLayout, then loads the branch combo; controlaCampos runs
	 * last so enablement matches the initial status and the empty grid.
	 */
	private void montaTela(){

		this.setLabelDescricao("Declaração de serviços médicos e de saúde");
		this.setLabelFormulario("Exportar Dmed");		
		setIcone(ImagemUtils.carregaImagemEvtevex("integracao/export_result_dmed.jpg"));
			
		this.modelo.setColumnSize(new int[]{             0,            110,        220, 110,     80}, this.tabela);
		this.panelConsulta.setBorder( new TitledBorder("Filtro") );

		this.painelCentral.setLayout( new BorderLayout() );
		// The base class buttons are cleared and only New, Configure, Export and Close are added
		// back, in that order.
		this.painelBotoes.removeAll();
		this.painelBotoes.add( this.botaoNovo );
		this.painelBotoes.add( this.buttonConfigurar );
		this.painelBotoes.add( this.buttonExportar );
		this.painelBotoes.add( this.botaoFechar );

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.WEST;

		JLabel labelAux = new JLabel("Cnpj:");
		labelAux.setDisplayedMnemonic('j'); labelAux.setLabelFor( this.comboFilial );
		this.panelConsulta.add( labelAux, c );
		
		c.gridx++; c.gridwidth = 6; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
		this.comboFilial.setPreferredSize( new Dimension(100, 20) );
		this.comboFilial.setMinimumSize( this.comboFilial.getPreferredSize() );
		this.panelConsulta.add( this.comboFilial, c);
		
		// The checkbox spans all seven columns of its row on its own; the date row below resets
		// gridwidth to 1.
		c.gridy++; c.gridx = 0; c.gridwidth = 7; c.weightx = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
		this.checkSomenteLancamentosComNota.setPreferredSize( new Dimension(20, 20) );
		this.checkSomenteLancamentosComNota.setMinimumSize( new Dimension(20, 20) );
		this.panelConsulta.add( this.checkSomenteLancamentosComNota, c);
		
		c.gridy++; c.gridx = 0; c.gridwidth = 1; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
		
		labelAux = new JLabel("Data inicial:");
		labelAux.setDisplayedMnemonic('i'); labelAux.setLabelFor( this.textDataInicial );
		this.panelConsulta.add( labelAux, c );	
		
		c.gridx++;
		this.textDataInicial.setPreferredSize( new Dimension(100, 20) );
		this.textDataInicial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 abre o seletor de data
				if( e.getKeyCode() == KeyEvent.VK_F2 ){
					buttonDataInicial.doClick();
				}
			}
		});		
		this.panelConsulta.add( this.textDataInicial, c );
		
		c.gridx++;
		this.buttonDataInicial.setPreferredSize( new Dimension(20, 20) );
		this.panelConsulta.add( this.buttonDataInicial, c );
		
		// The left inset separates the final-date group from the initial-date picker; it is reset
		// to zero on the next cell so it does not carry over.
		c.gridx++; c.insets = new Insets(0, 20, 0, 0);
		labelAux = new JLabel("Data final:");
		labelAux.setDisplayedMnemonic('f'); labelAux.setLabelFor( this.textDataFinal );
		this.panelConsulta.add( labelAux, c );	
		
		c.gridx++; c.insets = new Insets(0, 0, 0, 0);
		this.textDataFinal.setPreferredSize( new Dimension(100, 20) );
		this.textDataFinal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 abre o seletor de data
				if( e.getKeyCode() == KeyEvent.VK_F2 ){
					buttonDataFinal.doClick();
				}
			}
		});		
		this.panelConsulta.add( this.textDataFinal, c );
		
		c.gridx++; 
		this.buttonDataFinal.setPreferredSize( new Dimension(20, 20) );
		this.panelConsulta.add( this.buttonDataFinal, c );
		
		// The last cell takes all extra width and right-aligns the Consultar button.
		c.gridx++; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
		this.panelConsulta.add( ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, this.buttonConsultar), c );
		
		this.painelCentral.add( this.panelConsulta, BorderLayout.NORTH );
		
		JPanel panelTabela = new JPanel( new BorderLayout() );
		panelTabela.setBorder( new TitledBorder("") );
		panelTabela.add( new JScrollPane(this.tabela), BorderLayout.CENTER );
		
		this.painelCentral.add( panelTabela, BorderLayout.CENTER );
		
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();
			// Yields one combo entry per distinct mix of CNPJ, stored XML and branch code; company
			// names inside a group are joined with " /". Rows whose CNPJ is null or blank after
			// trimming fail the length test and are left out.
			buf.append(" select distinct fil_cnpj as cnpj ");
			buf.append("       ,array_to_string(array_agg(fil_razaosocial), ' /') as razaoSocial ");
			buf.append("       ,fil_xmldmed as xml ");
			buf.append("       ,fil_codigo ");
			buf.append("   from filiais_postocoleta ");
			buf.append("  where length(trim(fil_cnpj)) > 0 ");
			buf.append("  group by fil_cnpj ");
			buf.append("       ,fil_xmldmed ");
			buf.append("       ,fil_codigo ");
			buf.append("  order by fil_cnpj ");
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

			while (rs.next()) {
				FilialConfiguracao filial = new FilialConfiguracao(
						rs.getString("cnpj"),
						rs.getString("razaoSocial"),
						rs.getString("xml"),
						rs.getString("fil_codigo")
				);
				this.comboFilial.addItem(filial);
			}
		} catch (Exception e) {
			// A load failure is only reported; the form still opens with whatever entries were
			// added before the error.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
		controlaCampos();
	}

	@Override
	public void fechar() {
		setVisible( false );
	}

	@Override
	public void novo(){
		// After the base class reset, focus goes to the branch combo, the first filter field.
		super.novo();
		ScreenUtil.requisitarFoco( this.comboFilial );
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if( o == this.buttonDataFinal ){
			Funcoes.mostraData( this.textDataFinal, this.buttonDataFinal, (JPanel)this.buttonDataFinal.getParent(), true );			
		} else if( o == this.buttonDataInicial ){
			Funcoes.mostraData( this.textDataInicial, this.buttonDataInicial, (JPanel)this.buttonDataInicial.getParent(), true );		
		} else if( o == this.buttonConsultar ){
			// Grid contents decide whether Exportar becomes enabled, via controlaCampos at the end
			// of the query.
			consultarPacientes();
		} else if( o == this.buttonConfigurar ){
			// With no branch selected, configurar receives null for both the XML and the CNPJ.
			this.declaracao = new Dmed();
			String xml = null;
			FilialConfiguracao filial = (FilialConfiguracao)this.comboFilial.getSelectedItem();
			if( carregouFilial( filial ) ){
				xml = filial.xml;
			}
			xml = this.declaracao.configurar(evtevex.laboratorio.Laboratorio.getInstancia(), xml, carregouFilial( filial ) ? filial.cnpj : null);
			// A null result from configurar leaves both the cached XML and the database unchanged.
			if( carregouFilial( filial ) && xml != null ){
				filial.xml = xml;
			}
			if (xml != null) {
				FilialService service = new FilialService();
				try {
					service.updateDadosDmed(xml);
				} catch (SQLException sqle) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), sqle.getMessage(),sqle.getStackTrace());
				}
			}
		} else if( o == this.buttonExportar ){
			// Export path: if the cached XML is empty or fails the mandatory checks, the
			// configuration dialog opens first; the file is generated only when that dialog
			// returns non-empty XML, which is also cached and saved. Valid XML goes straight to
			// generation.
			String path = "";
			String xml = null;
			String cnpj = null;
			FilialService service = new FilialService();
			FilialConfiguracao filial = (FilialConfiguracao)this.comboFilial.getSelectedItem();			
			if( carregouFilial( filial ) ){
				xml  = filial.xml;
				cnpj = filial.cnpj;
			}
			// The empty test runs first, so validaCamposObrigatorios never receives empty XML and
			// its warnings appear only for filled-in but incomplete configurations.
			if (Funcoes.textoVazio(xml) || !validaCamposObrigatorios(xml)) {
				this.declaracao = new Dmed();
				xml = this.declaracao.configurar(Laboratorio.getInstancia(), xml, cnpj);
				if( !Funcoes.textoVazio(xml) ){
					filial.xml = xml;
					try {
						service.updateDadosDmed(xml);
					} catch (SQLException sqle) {
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), sqle.getMessage(), sqle.getStackTrace());
					}
					gerarArquivoDmed(filial);
				}
			} else {
				this.declaracao = new Dmed(xml);
				gerarArquivoDmed(filial);
			}
		}
	}
	
	/**
	 * Null means the combo has no selection, for example when the branch query returned no rows.
	 */
	private boolean carregouFilial( FilialConfiguracao filial ){
		return filial != null;
	}
	
	/**
	 * Writes the declaration files to a chosen directory and then marks the exported cash entries.
	 * Cancelling the chooser returns before any work or database change.
	 */
	private void gerarArquivoDmed(FilialConfiguracao filial) {
		JFileChooser file = null;
		file = ComponenteFactory.novoJFileChooser();
		file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		file.setDialogTitle("Diretório de armazenamento do arquivo de declaração...");
		if (file.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String path = file.getSelectedFile().getAbsolutePath();
		
		// A new map per export, so entries from an earlier export are never stamped again.
		this.lancamentos = new HashMap<String, String[]>();
		ArrayList<ArquivoDeclaracaoEletronica> arquivos = this.declaracao.criarArquivo(
				this
				,filial.filCodigo
				,this.textDataInicial.getText(), this.textDataFinal.getText()
				, this.lancamentos
				, this.checkSomenteLancamentosComNota.isSelected()
			);
		// A null or empty list skips both file writing and entry updates.
		if( arquivos != null && !arquivos.isEmpty() ){
			try {
				for( ArquivoDeclaracaoEletronica arquivo : arquivos ){
					if( !Funcoes.textoVazio(arquivo.getXML()) ){
						// The name is the directory, a slash, the file's own name and the
						// extension registered for the Dmed protocol; e.g. directory /out with
						// name X gives /out/X.<extension>. One confirmation message is shown per
						// written file.
						String nomeArquivo = path + "/" + arquivo.getNome() + "." + FabricaDeclaracaoEletronica.getExtensaoArquivo(Dmed.getNomeProtocolo());
						StringUtil.escreverArquivoTexto(nomeArquivo, arquivo.getXML());
						Funcoes.mensagem(this, "Arquivo criado com sucesso.\n" + nomeArquivo, Funcoes.MENSAGEM_AVISO);
					}
				}
				// Entries are updated only after every file has been written; an exception while
				// writing skips all updates, so no entry is stamped without its file.
				for( String key : this.lancamentos.keySet() ){
					String[] lanc = this.lancamentos.get(key);
					atualizaLancamento(lanc[0], lanc[1], lanc[2], lanc[3]);
				}
				// Runs after the whole update loop, once per export.
				Conexao.arquivaSQL();
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
			}
		}
	}

	/**
	 * Reads two tags from the stored XML; the first failure shows its own warning and returns
	 * false, so at most one message is shown per call.
	 */
	private boolean validaCamposObrigatorios(String xml ){
        String responsavel = StringUtil.getValor(xml, "codigoResponsavel");
        String cpfResponsavelLaboratorio = StringUtil.getValor(xml, "cpfResponsavelLaboratorio");
        if (responsavelNaoInformado(responsavel)) {
            Funcoes.mensagem(this, "O responsável pelo preenchimento deve ser informado.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        if (cpfNaoInformadoOuInvalido(cpfResponsavelLaboratorio)) {
        	Funcoes.mensagem(this, "O CPF do responsável está vazio ou inválido.", Funcoes.MENSAGEM_AVISO);
        	return false;
        }
        return true;
    }

	/**
	 * Empty counts as failing; otherwise the value must pass ValidaDoc.checkDoc with type argument
	 * 8.
	 */
	private boolean cpfNaoInformadoOuInvalido(String cpfResponsavelLaboratorio) {
		return Funcoes.textoVazio(cpfResponsavelLaboratorio) || (!Funcoes.textoVazio(cpfResponsavelLaboratorio) && !ValidaDoc.checkDoc(cpfResponsavelLaboratorio, 8));
	}

	private boolean responsavelNaoInformado(String responsavel) {
		// The literal "Não cadastrado" is treated the same as a missing value.
		return Funcoes.textoVazio(responsavel) || responsavel.equals("Não cadastrado");
	}

	/**
	 * The grid is cleared before any check, so a rejected or failed query always leaves it empty.
	 * Only the initial date is mandatory; an empty final date drops the upper bound.
	 */
	private void consultarPacientes(){
		this.modelo.clear();
		if (Funcoes.textoVazio(this.textDataInicial)) {
			Funcoes.mensagem(this, "Obrigatório informar a data inicial para consulta.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		String filCodigo = null;
		FilialConfiguracao filial = (FilialConfiguracao)this.comboFilial.getSelectedItem();			
		if( carregouFilial( filial ) ){
			filCodigo = filial.filCodigo;
		}
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.cpfPagador, a.nomePagador, SUM(a.valorTotal) as valorTotal, a.nomePaciente, a.cpfPaciente ");
		// Inner query: per patient and payer source, payer CPF and name come from the cash entry,
		// then the patient's payer fields, then the patient; values are summed and only positive
		// totals kept. The outer query merges inner rows that resolve to the same payer and
		// patient, e.g. 100.00 with an explicit payer and 50.00 through the patient's payer field
		// give one row of 150.00.
		buf.append("   from (select COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");
		buf.append("               ,COALESCE(lcx.lcx_nomepagador, pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
		buf.append("               ,SUM(COALESCE(lcx.lcx_valortotal, 0)) as valorTotal ");
		buf.append("               ,pac.pac_nome as nomePaciente, pac.pac_cpf as cpfPaciente ");
		buf.append("           from lanctocaixa lcx ");
		buf.append("           join filiais_postocoleta fil on lcx.fil_codigo = fil.fil_codigo ");
		buf.append("           join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
		buf.append("           join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
		buf.append("           join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		// With the checkbox on, a payment counts only when it links to a non-cancelled settlement,
		// a non-cancelled receivable and an invoice in one of the listed situations, and its
		// requisition is not excluded.
		if( this.checkSomenteLancamentosComNota.isSelected() ){
			buf.append("         join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
			buf.append("         join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
			buf.append("         join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
			buf.append("         join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
			buf.append("         join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
			buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) and NOT req.req_excluida ");
		}
		// With no branch selected, filCodigo stays null and is appended as the text null, so no
		// branch matches and the grid stays empty.
		buf.append("          where fil.fil_codigo = '").append(filCodigo).append("' ");
		buf.append("            and lcx.lcx_tipo = '").append("C").append("' ");
		// Only entries whose own payer CPF or the patient's payer CPF is non-blank are kept.
		buf.append("            and (trim(COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, '')) != '') ");
		// Dates typed in the field are converted to yyyy-MM-dd and compared with the date part of
		// the entry timestamp, so both bounds include the whole day.
		if( !Funcoes.textoVazio(this.textDataInicial) ) buf.append("          and cast(lcx.lcx_datahora as date) >= '").append( Funcoes.formataData("yyyy-MM-dd", this.textDataInicial.getText()) ).append("' ");
		if( !Funcoes.textoVazio(this.textDataFinal  ) ) buf.append("          and cast(lcx.lcx_datahora as date) <= '").append( Funcoes.formataData("yyyy-MM-dd", this.textDataFinal.getText() ) ).append("' ");
		buf.append("          group by pac.pac_nome, pac.pac_cpf, pac.pac_nomepagador, pac.pac_cpfpagador, lcx.lcx_cpfpagador, lcx.lcx_nomepagador ");
		buf.append("         having SUM(COALESCE(lcx.lcx_valortotal, 0)) > 0 ");
		buf.append(") a group by cpfPagador, nomePagador, nomePaciente, cpfPaciente ");
		buf.append("  order by cpfPagador ");
		try {   
			ResultSet rs = Conexao.executeQuery(st, buf);
			while( rs.next() ){
				this.modelo.addLine( 
					new String[]{ 
						rs.getString("nomePagador")
						,rs.getString("cpfPagador")
						,rs.getString("nomePaciente")
						,rs.getString("cpfPaciente")
						,Funcoes.formataDecimal(rs.getDouble("valortotal")) 
					}
				);
			}
			// Shown only when the query succeeded with no rows; a query error shows the error
			// instead.
			if( this.modelo.getRowCount() == 0 ){
				Funcoes.mensagem(this, "Nenhum pagamento para o filtro escolhido.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace() );
		} finally {
			Conexao.fecharStatement(st);
		}
		// Runs after success, empty result or error, so Exportar always follows the current row
		// count.
		controlaCampos();
	}
	
	/**
	 * Each argument is inserted unquoted into the statement, so it must already be a valid SQL
	 * literal; the row is identified by branch, entry and station together.
	 */
	private void atualizaLancamento(String filial, String lancamento, String estacao, String anoDmed) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("update lanctocaixa set lcx_anodmed = ").append(anoDmed);
		buf.append(" where fil_codigo = ").append(filial);
		buf.append(" and lcx_codigo = ").append(lancamento);
		buf.append(" and est_codigo = ").append(estacao);
						
		// The branch code is also passed as the first argument of executeUpdate.
		Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
	}
	
	/**
	 * Required by FrmCadPadraoBean; this form has no search, so the overrides below return null,
	 * do nothing or, for validaCampos, return true.
	 */
	@Override
	@Deprecated
	public String getCampoRetornoParaPesquisa(){
		return null;
	}

	@Override
	@Deprecated
	public String getRetornoParaPesquisa(){
		return null;
	}

	@Override
	@Deprecated
	protected AbstractThreadBean pesquisar() {
		return null;
	}

	@Override
	@Deprecated
	protected void preencherCampos(AbstractThreadBean bean) {
	}
	
	@Override
	@Deprecated
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Override
	protected void controlaCampos(){
		// Filters are editable only while getStatus() returns 2; Close is always enabled, so the
		// window can be left in any state.
		boolean habilitar = this.getStatus() == 2;
		boolean habilitarExportar = this.modelo.getRowCount() > 0 &&  habilitar;
		this.comboFilial.setEnabled( habilitar );
		this.textDataInicial.setEnabled( habilitar );
		this.textDataFinal.setEnabled( habilitar );
		this.buttonDataInicial.setEnabled( habilitar );
		this.buttonDataFinal.setEnabled( habilitar );
		this.buttonConsultar.setEnabled( habilitar );
		this.buttonConfigurar.setEnabled( habilitar );
		this.checkSomenteLancamentosComNota.setEnabled( habilitar );
		this.buttonExportar.setEnabled( habilitarExportar );
		this.botaoFechar.setEnabled( true );
	}

	@Override
	@Deprecated
	protected String getCopiaFiliais(){
		return null;
	}

	@Override
	protected void limparCampos(){
		// The branch selection is kept; clearing the grid and re-running controlaCampos disables
		// Exportar.
		this.textDataInicial.clear();
		this.textDataFinal.clear();
		this.checkSomenteLancamentosComNota.setSelected(false);
		this.modelo.clear();
		controlaCampos();
	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		return true;
	}
	
	/**
	 * One combo entry. The xml field is changed in place after configuration, so later exports in
	 * the same session use the new XML without reloading the list.
	 */
	class FilialConfiguracao {
		
		String cnpj = null;
		String xml = null;
		String razaoSocial = null;
		String filCodigo = null;
		
		public FilialConfiguracao(String cnpj, String razaoSocial, String xml, String filCodigo) {
			super();
			this.cnpj = cnpj;
			this.razaoSocial = razaoSocial;
			this.xml = xml;
			this.filCodigo = filCodigo;
		}
		
		@Override
		public String toString(){
			return this.cnpj + " - " + this.razaoSocial;
		}
	}
}
