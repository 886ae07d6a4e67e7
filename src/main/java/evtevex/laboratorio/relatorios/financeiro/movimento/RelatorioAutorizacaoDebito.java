/*
 * Builds a debit-authorization report that lists the titles settled by one selected baixa,
 * together with the caixa entry, bank account, filial and the person or body each title belongs
 * to. The constructor sets up a baixa search filter. imprimirPressionado (the dialog's own print
 * action) and gerarRelatorio (for callers that supply their own statements, filial and baixa code)
 * both call geraModeloDados to fill a grid model. geraModeloDados runs one joined query and, for
 * each row, calls pegaDadosCadastro, which runs a second query for the patient, convenio or
 * entidade. The layout XML is then read from relatoriosistema under getModuloAcesso and passed to
 * Gerador with the model. The auxErro field lets geraModeloDados tell imprimirPressionado that a
 * warning was already shown.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JDialog;

/**
 * Classe para gerar o Relatório de Autorização de Débito.
 */
public class RelatorioAutorizacaoDebito extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Set to true by geraModeloDados when no valid baixa code is given, so that
     * imprimirPressionado does not add its own "no data" warning; reset at the start of every
     * print.
     */
    private boolean auxErro = false;
    /**
     * Key of the baixa filter and also the name of the report variable handed to Gerador, so the
     * layout can show the selected baixa.
     */
    private static final String FILTRO_BAIXA = "filtroBaixa";
    /**
     * Columns filled by pegaDadosCadastro; each name is read by column label from its second
     * query, so every name must exist as an alias in all three of that method's branches.
     */
    private static final String[] camposCadastros = {"codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro", "nomeSocialPaciente", "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro", "tipoLogradouroCadastro", "faxCadastro", "complementoCadastro", 
	"cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro", "cnpjCadastro", "cpfCadastro", "ieCadastro", "rgCadastro"};
    /**
     * Filial columns followed by the main-query columns; geraModeloDados reads each one by label
     * from the joined query, so a name with no matching alias makes the JDBC lookup throw
     * SQLException.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
	    new String[] {"codigoReceberPagar","dataHoraReceberPagar", "dataVencimentoReceberPagar", "valorReceberPagar", "tipoJurosReceberPagar", "tipoReceberPagar",
		"tipoDocumentoReceberPagar",
		"numeroDocumentoReceberPagar", "taxaReceberPagar", "numeroParcelaReceberPagar", "codigoDocumentoReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar",
		"observacaoReceberPagar", "tipoCadastroReceberPagar", "codigoUsuarioReceberPagar", "nomeUsuarioReceberPagar", "dataCancelamentoReceberPagar", 
		"situacaoReceberPagar", "valorJuroReceberPagar", "valorMultaReceberPagar", "valorComTaxaReceberPagar", "valorAcrescimoReceberPagar",
		"valorDescontoReceberPagar", "percentualMultaReceberPagar", "percentualJuroReceberPagar", "percentualAcrescimoReceberPagar", "percentualAcrescimoReceberPagar",
		"codigoSerie", "descricaoSerie", "codigoBaixa", "dataHoraBaixa", "quantidadeTitulosBaixa", "valorTotalBaixa", "valorJurosBaixa", "valorMultasBaixa", "valorAcrescimosBaixa", "valorDescontosBaixa", "valorTaxasBaixa",
		"situacaoBaixa", "dataCancelamentoBaixa", "valorIrrfBaixa", "valorIssBaixa", "valorPisBaixa", "valorCsllBaixa", "valorCofinsBaixa", "valorInssBaixa",
		"codigoUsuarioBaixa", "nomeUsuarioBaixa", "codigoUsuarioCancelamentoBaixa", "nomeUsuarioCancelamentoBaixa", "valorTotalReceberPagar", 
		"codigoLancamento", "dataHoraLancamento", "valorLancamento", "codigoContaCorrente", "contaContaCorrente", "titularContaCorrente", "codigoAgencia", "descricaoAgencia", 
		"codigoBanco", "descricaoBanco", "numeroDocumentoLancamento", "dataVencimentoLancamento", "dataCompetenciaLancamento"});
    /**
     * Full column set of the grid model and of the configurator, report columns first; row arrays
     * in geraModeloDados are sized to the combined length of both arrays.
     */
    protected static final String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);
    
    /**
     * Constrói o diálogo
     */
    public RelatorioAutorizacaoDebito()
    {
	super();

	//titulo, descricao, icone
	montaBarraDescricao("Relatório Autorização de Débito", "Listagem com os títulos pertencentes a baixa para relacionamento na autorização de débito", "relatorios/autorizacao_debito.jpg");

	// Registers this dialog as its own print listener, so imprimirPressionado runs when printing
	// is requested.
	adicionaRelatorioListener(this);

	//adiciona o filtro de Baixa
	adicionaFiltroComPesquisa(FILTRO_BAIXA, "Baixa", 5, new ActionListener()
	{
	    // Opens the baixa search. A cancelled search returns null and leaves the filter unchanged;
	    // otherwise the baixa is reloaded through BaixaService and its code is written to the
	    // filter only when the bean is found.
	    public void actionPerformed(ActionEvent e)
	    {
		try
		{
		    Hashtable pesq = Pesquisas.baixaAutorizacaoDebito(Laboratorio.getInstancia(), false);
		    if (pesq == null)
			return;
		    BaixaService service = new BaixaService();
		    // The search result is a map keyed by column name, with bxa_codigo held as an Integer;
		    // it is turned into a String because service.get takes the code as text.
		    BaixaBean baixa = (BaixaBean)service.get(String.valueOf((Integer)pesq.get("bxa_codigo")));
		    if (baixa != null)
			setFiltroComPesquisa(FILTRO_BAIXA, baixa.getCodigo()+"");
		}
		catch(Exception e1)
		{
		    // Any failure while searching or loading is shown to the user, and the filter keeps
		    // its previous value.
		    ErrorLogger.mostraMensagem(RelatorioAutorizacaoDebito.this, e1.getMessage(), e1.getStackTrace(), "RelatorioAutorizacaoDebito: 80");
		}
	    }
	}, 1);

	//seta o modulo que poderá ser configurado
	setModuloConfigurar(Long.parseLong("0850700101"));

	//seta o modulo
	setModuloAcesso(this.getModuloAcesso());

	//seta os campos a serem configurados
	setCamposConfigurador(campos);
    }
    
    /**
     * Runs for the default filial and the filtered baixa: it builds the model, warns when it is
     * empty, and otherwise renders a preview inside panelCentro. The print button stays disabled
     * while a preview is open.
     */
    @Override
    public void imprimirPressionado()
    {
	// Cleared first so that a warning from an earlier run does not hide the "no data" message on
	// this run.
	auxErro = false;

	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	// Two statements are needed because pegaDadosCadastro runs a query for each row while the main
	// ResultSet on st is still being read; a second query on the same Statement would close that
	// ResultSet.
	Statement st = Conexao.getStatement();
	Statement st2 =  Conexao.getStatement();

	try
	{
	    // A null model means the baixa code was missing or not numeric (auxErro is then true); a
	    // model with zero rows means the query matched nothing.
	    ModeloGridTable modelo = geraModeloDados(st, st2, Variaveis.filialPadrao, this.getFiltroComPesquisa(FILTRO_BAIXA));

	    if ((modelo == null) || (modelo.getRowCount() <= 0))
	    {
		if (!auxErro)
		    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);

		// The button is re-enabled here, as on an error, only when nothing is shown; otherwise it
		// is re-enabled when the preview is closed.
		habilitaBotaoImprimir(true);
	    }
	    else
	    {
		//StringBuilder da query
		StringBuilder buf = new StringBuilder();
		buf.delete(0, buf.length());
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(getModuloAcesso());

		// st can be reused here because the main ResultSet has already been fully read by
		// geraModeloDados.
		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		if (rs.next())
		{
		    // The printer name comes from the local parameter "impressoraRelatorio"; the preview
		    // opens in panelCentro at half zoom.
		    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

		    gerador.setPai(panelCentro);
		    gerador.setPreVisualizar(true);
		    gerador.setZoomPreVisualizar(0.5f);
		    // Closing the preview clears the panel and re-enables printing; on the success path
		    // this is the only place the button is enabled again.
		    gerador.setAcaoFechar(new Runnable()
		    {
			public void run()
			{
			    panelCentro.removeAll();
			    panelCentro.repaint();
			    habilitaBotaoImprimir(true);
			}
		    });

		    // The filter text is passed under the same key as the filter, for the layout to read.
		    Map<String, Object> var = new HashMap<String, Object>();
		    var.put(FILTRO_BAIXA, this.getFiltroComPesquisa(FILTRO_BAIXA));
		    gerador.executar(rs.getString("rel_xml"), modelo, var);

		    // Needed so the panel lays out the preview component that executar added.
		    panelCentro.revalidate();
		}
		else
		{
			// With no stored layout for this module nothing is shown, so the button must be
			// re-enabled here.
			habilitaBotaoImprimir(true);
		}
	    }
	}
	catch (Exception ex)
	{
	    // Errors from the queries or the generator are shown to the user, and the button is
	    // re-enabled so another attempt is possible.
	    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
	    habilitaBotaoImprimir(true);
	}
	finally
	{
	    // Both statements are closed on every path, including when the model is null.
	    Conexao.fecharStatement(st, st2);
	}

	setCursor(Cursor.getDefaultCursor());
    }


    /**
     * Builds the same report into a new modal JDialog owned by owner and sized to
     * dimensoesDialogo, then returns it without ever calling setVisible(true). It returns null on
     * a null model, when no layout is stored, or on an exception. The caller's statements are
     * closed here, so the caller must not reuse them. Only a null model triggers the warning; a
     * model with zero rows still produces a dialog.
     */
    public JDialog gerarRelatorio(Frame owner, Dimension dimensoesDialogo, Statement st, Statement st2, String filial, String codigoBaixa)
    {
	JDialog dialogo = null;
	
	try
	{
	    ModeloGridTable modelo = geraModeloDados(st, st2, filial, codigoBaixa);
	    
	    if (modelo != null)
	    {
		//StringBuilder da query
		StringBuilder buf = new StringBuilder();
		buf.delete(0, buf.length());
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(getModuloAcesso());
	    
		ResultSet rs;
	    
		rs = Conexao.executeQuery(st, buf.toString());
		
		if (rs.next())
		{
		    dialogo = new JDialog(owner, true);
		    dialogo.setPreferredSize(dimensoesDialogo);
		    dialogo.setMinimumSize(dimensoesDialogo);
		    
		    // Declared final so the close action below can reach it.
		    final Gerador gerador;
		    
		    gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
		        		    
		    gerador.setPai(dialogo);
		    gerador.setPreVisualizar(true);
		    gerador.setZoomPreVisualizar(0.5f);
		    // Closing the preview hides the parent set by setPai, which is the dialog created
		    // above; the dialog itself is not disposed here.
		    gerador.setAcaoFechar(new Runnable()
		    {
			public void run()
			{
			    gerador.getPai().setVisible(false);
			}
		    });
		    
		    Map<String, Object> var = new HashMap<String, Object>();
		    var.put(FILTRO_BAIXA, codigoBaixa);
		    gerador.executar(rs.getString("rel_xml"), modelo, var);
		}
	    }
	    else
	    {
		Funcoes.mensagem(owner, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
	    }
	}
	catch (Exception ex)
	{
	    ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
	}
	finally
	{
	    Conexao.fecharStatement(st, st2);
	}
	
	return dialogo;
    }
    
    /**
     * Returns null, after warning, re-enabling the button and setting auxErro, when the baixa code
     * is invalid. Otherwise it returns a model with one row per matching title, which may be
     * empty, sorted by fantasiaCadastro and then by codigoReceberPagar.
     */
    private ModeloGridTable geraModeloDados(Statement st, Statement st2, String filial, String codigoBaixa) throws SQLException
    {
	// o código da baixa vai direto para a query, por isso só é aceito se for numérico
	if (Funcoes.textoVazio(codigoBaixa) || !codigoBaixa.trim().matches("-?\\d+"))
	{
	    Funcoes.mensagem(this, "Uma baixa deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
	    // Marks the error for imprimirPressionado; this also runs when gerarRelatorio is the
	    // caller.
	    habilitaBotaoImprimir(true);
	    auxErro = true;
	    return null;
	}
	
	StringBuilder buf = new StringBuilder();
	
	buf.setLength(0);
	// Aliases match the names in camposRelatorio because each cell is later read by label.
	buf.append("select a.bxa_codigo as codigoBaixa, a.bxa_datahora as dataHoraBaixa, a.bxa_quantidadetitulos as quantidadeTitulosBaixa, ");
	buf.append("a.bxa_valortotal as valorTotalBaixa, a.bxa_valorjuros as valorJurosBaixa, a.bxa_valormultas as valorMultasBaixa, ");
	buf.append("a.bxa_valoracrescimo as valorAcrescimosBaixa, a.bxa_valordescontos as valorDescontosBaixa, ");
	buf.append("a.bxa_valortaxas as valorTaxasBaixa, a.bxa_situacao as situacaoBaixa, ");
	buf.append("a.bxa_datacancelado as dataCancelamentoBaixa, a.bxa_irrfvalor as valorIrrfBaixa, ");
	buf.append("a.bxa_issvalor as valorIssBaixa, a.bxa_pisvalor as valorPisBaixa, a.bxa_csllvalor as valorCsllBaixa, ");
	buf.append("a.bxa_cofinsvalor as valorCofinsBaixa, a.bxa_inssvalor as valorInssBaixa, ");
	buf.append("a.usr_codigo as codigoUsuarioBaixa, usuario.usr_nome as nomeUsuarioBaixa, ");
	buf.append("a.usr_codcancelado as codigoUsuarioCancelamentoBaixa, usuariocancelado.usr_nome as nomeUsuarioCancelamentoBaixa, ");
	buf.append("lc.lcx_codigo as codigoLancamento, lc.lcx_datahora as dataHoraLancamento, lc.lcx_valortotal as valorLancamento, ");
	buf.append("lc.lcx_documento as numeroDocumentoLancamento, ");
	buf.append("lc.lcx_vencimento as dataVencimentoLancamento, lc.lcx_competencia as dataCompetenciaLancamento, ");
	buf.append("lc.cco_reduzido as codigoContaCorrente, cc.cco_conta as contaContaCorrente, cc.cco_titular as titularContaCorrente, ");
	buf.append("cc.age_codigo as codigoAgencia, ag.age_descricao as descricaoAgencia, ");
	buf.append("cc.bac_codigo as codigoBanco, bc.bac_descricao as descricaoBanco, ");
	buf.append("rpg.rpg_codigo as codigoReceberPagar, rpg.rpg_datahora as dataHoraReceberPagar, rpg.rpg_vencimento as dataVencimentoReceberPagar, ");
	buf.append("rpg.rpg_valor as valorReceberPagar, rpg.rpg_tipojuros as tipoJurosReceberPagar, rpg.rpg_tipo as tipoReceberPagar, ");
	buf.append("rpg.rpg_tipodocumento as tipoDocumentoReceberPagar, rpg.rpg_numerodocumento as numeroDocumentoReceberPagar, rpg.rpg_taxa as taxaReceberPagar, ");
	buf.append("rpg.rpg_parcela as numeroParcelaReceberPagar, rpg.rpg_codigodocumento as codigoDocumentoReceberPagar, rpg.rpg_datadocumento as dataDocumentoReceberPagar, ");
	buf.append("rpg.rpg_dataprocessamento as dataProcessamentoReceberPagar, rpg.rpg_obs as observacaoReceberPagar, rpg.rpg_tipocadastro as tipoCadastroReceberPagar, ");
	buf.append("usrrecpag.usr_codigo as codigoUsuarioReceberPagar, usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
	buf.append("rpg.rpg_datacancelado as dataCancelamentoReceberPagar, rpg.rpg_situacao as situacaoReceberPagar, ");
	// Computed in SQL: a title of 100 with taxa 2.5 gives 102.5; if either column is null, the sum
	// is null.
	buf.append("rpg.rpg_valor + rpg.rpg_taxa as valorComTaxaReceberPagar, ");
	buf.append("rpg.rpg_valorjuro as valorJuroReceberPagar, rpg.rpg_valormulta as valorMultaReceberPagar, ");
	buf.append("rpg.rpg_valoracrescimo as valorAcrescimoReceberPagar, rpg.rpg_valordesconto as valorDescontoReceberPagar, ");
	buf.append("rpg.rpg_percentualmulta as percentualMultaReceberPagar, rpg.rpg_percentualjuro as percentualJuroReceberPagar, ");
	buf.append("rpg.rpg_percentualacrescimo as percentualAcrescimoReceberPagar, rpg.rpg_percentualdesconto as percentualDescontoReceberPagar, ");
	buf.append("rpg.ser_codigo as codigoSerie, s.ser_descricao as descricaoSerie, ");
	buf.append("rpg.rpg_valortotal as valorTotalReceberPagar, ");
	// Picks the owner's code from the column that matches rpg_tipocadastro: 'O' uses con_codigo,
	// 'P' uses pac_codigo, and any other value uses ent_codigo. pegaDadosCadastro branches on the
	// same letters and must stay in step with this.
	buf.append("case ");
	buf.append("  when rpg.rpg_tipocadastro = '").append("O").append("' then rpg.con_codigo ");
	buf.append("  when rpg.rpg_tipocadastro = '").append("P").append("' then rpg.pac_codigo ");
	buf.append("  else rpg.ent_codigo ");
	buf.append("end as codigoCadastro, ");
	
	// The filial aliases are what the filial names inside camposRelatorio must match.
	buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
	buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, ");
	buf.append("filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
	buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
	buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
	
	buf.append(" from baixa a ");
	// Users are matched case-insensitively on code.
	buf.append("left join usuario usuario on upper(a.usr_codigo) = upper(usuario.usr_codigo) ");
	buf.append("left join usuario usuariocancelado on upper(a.usr_codcancelado) = upper(usuariocancelado.usr_codigo) ");
	// Joins through baixareceberpagar on filial and baixa code, which yields one row per settled
	// title.
	buf.append("left join baixareceberpagar b on a.fil_codigo = b.fil_codigo and a.bxa_codigo = b.bxa_codigo ");
	buf.append("left join receberpagar rpg on b.fil_codigo = rpg.fil_codigo and b.rpg_codigo = rpg.rpg_codigo ");
	buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
	buf.append("left join series s on a.fil_codigo = s.fil_codigo and rpg.ser_codigo = s.ser_codigo ");
	// When a baixa links to several caixa entries, each title repeats once for each entry that
	// passes the where filter.
	buf.append("left join baixalanctocaixa bcl on a.fil_codigo = bcl.fil_codigo and a.bxa_codigo = bcl.bxa_codigo ");
	buf.append("left join lanctocaixa lc on bcl.fil_codigo = lc.fil_codigo and bcl.lcx_codigo = lc.lcx_codigo and bcl.est_codigo = lc.est_codigo ");
	buf.append("left join contacorrente cc on lc.fil_codigo = cc.fil_codigo and lc.cco_reduzido = cc.cco_reduzido ");
	buf.append("left join agencia ag on cc.fil_codigo = ag.fil_codigo and cc.age_codigo = ag.age_codigo and cc.bac_codigo = ag.bac_codigo ");
	buf.append("left join banco bc on ag.fil_codigo = bc.fil_codigo and ag.bac_codigo = bc.bac_codigo ");
	buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
	buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
	buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
	
	// Both values are appended as literal SQL text; codigoBaixa was checked as numeric above,
	// while filial is appended as received.
	buf.append(" where a.fil_codigo = ").append(filial);
	buf.append(" and a.bxa_codigo = ").append(codigoBaixa);
	
	// Because the tests on lc and rpg sit in the where clause, rows where those left joins found
	// nothing are dropped, since a comparison with null is never true.
	buf.append(" and lc.lcx_tipopagamento = '").append("Z").append("' ");
	
	buf.append(" and rpg.rpg_situacao = '").append("Q").append("' ");
	
	buf.append(" order by a.fil_codigo, a.bxa_codigo, rpg.rpg_codigo ");
	
	ResultSet rs = Conexao.executeQuery(st, buf.toString());

	// Columns come from campos, so findColumn gives each name's cell position regardless of the
	// order in camposRelatorio.
	ModeloGridTable modelo = new ModeloGridTable(campos);

	if (rs.next())
	{
	    do
	    {
		// A fresh array for each row; the cadastro cells stay null unless pegaDadosCadastro fills
		// them.
		Object[] o = new Object[camposRelatorio.length + camposCadastros.length];

		for (int i = 0; i < camposRelatorio.length; i++)
		{
		    // Code columns are turned into descriptive text through Tipos. valorReceberPagar uses
		    // getDouble, so a null value becomes 0.0; all other columns are copied as returned.
		    if (camposRelatorio[i].equals("tipoReceberPagar"))
			o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i]));
		    else if (camposRelatorio[i].equals("valorReceberPagar"))
			o[modelo.findColumn(camposRelatorio[i])] = rs.getDouble(camposRelatorio[i]);
		    else if (camposRelatorio[i].equals("tipoDocumentoReceberPagar"))
			o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDocumento(rs.getString(camposRelatorio[i]));
		    else if (camposRelatorio[i].equals("situacaoReceberPagar"))
			o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i]));
		    else if (camposRelatorio[i].equals("tipoCadastroReceberPagar"))
			o[modelo.findColumn(camposRelatorio[i])] = (Object)Tipos.tipoCadastro(rs.getString(camposRelatorio[i]));
		    else
			o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
		}

		//insere dados do cadastro (responsável, paciente ou convênio) para o relatório
		pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastroReceberPagar"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));

		// The row is added only after the cadastro lookup. A null cadastro code reaches
		// pegaDadosCadastro as 0 through getInt.
		modelo.addLine(o);
	    }
	    while(rs.next());
	}

	//põe em ordem alfabética
	if (modelo != null)
	    modelo.ordenarColunaAvancado(modelo.findColumn("fantasiaCadastro"), modelo.findColumn("codigoReceberPagar"));

	// When nothing matched, the model still exists with zero rows, and callers must treat that as
	// empty.
	return modelo;
    }


    /**
     * Pega os dados do cadastro que deve ser pesquisado
     */
    private static void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException
    {
	// A title with no tipocadastro keeps null cadastro cells.
	if (tipo == null)
	    return;

	StringBuilder buf = new StringBuilder();

	// 'P' reads paciente, 'O' reads convenios, and any other letter reads entidade, all filtered
	// by filial and code. Every branch yields the same aliases as camposCadastros.
	if (tipo.equalsIgnoreCase("P"))
	{
	    buf.append("select ");
	    // A patient has a single name, which is used for both fantasia and razão social; the
	    // inscrição estadual is left blank.
	    buf.append("pac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro, pac.pac_nome as razaoSocialCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_fone as foneCadastro, ");
	    buf.append("pac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_fax as faxCadastro, ");
	    buf.append("pac.pac_tipologradouroendereco as tipoLogradouroCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
	    buf.append("pac.pac_cpf as cpfCadastro, pac.pac_cnpj as cnpjCadastro, pac.pac_rg as rgCadastro, '' as ieCadastro, ");
	    buf.append("pac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
	    buf.append("from paciente pac ");
	    buf.append("left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
	    buf.append("where pac.fil_codigo = ").append(filial);
	    buf.append(" and pac.pac_codigo = ").append(codigo);
	}
	else if (tipo.equalsIgnoreCase("O"))
	{
	    buf.append("select ");
	    // A convenio has one cnpjcpf column, which goes to cnpjCadastro, while CPF and RG are
	    // blank and the social name is null.
	    buf.append("con.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
	    buf.append("con.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro,  con.con_fax as faxCadastro, con.con_complemento as complementoCadastro, ");
	    buf.append("con.con_tipologradouroendereco as tipoLogradouroCadastro, con.con_cep as cepCadastro, ");
	    buf.append("'' as cpfCadastro, con.con_cnpjcpf as cnpjCadastro, '' as rgCadastro, con.con_inscrest as ieCadastro, null as nomeSocialPaciente, ");
	    buf.append("con.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");
	    buf.append("from convenios con ");
	    buf.append("left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
	    buf.append("where con.fil_codigo = ").append(filial);
	    buf.append(" and con.con_codigo = ").append(codigo);
	}
	else
	{
	    buf.append("select ");
	    // An entidade's single cpfcnpj fills both CPF and CNPJ, and rgie fills both RG and IE.
	    buf.append("ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
	    buf.append("ent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro,  ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ");
	    buf.append("ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ent.ent_cep as cepCadastro, ");
	    buf.append("ent.ent_cpfcnpj as cpfCadastro, ent.ent_cpfcnpj as cnpjCadastro, ent.ent_rgie as rgCadastro, ent.ent_rgie as ieCadastro, null as nomeSocialPaciente, ");
	    buf.append("ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");
	    buf.append("from entidade ent ");
	    buf.append("left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
	    buf.append("where ent.fil_codigo = ").append(filial);
	    buf.append(" and ent.ent_codigo = ").append(codigo);
	}

	// Runs on st2, which closes the previous call's ResultSet but leaves the main query on the
	// other statement open.
	ResultSet rs = Conexao.executeQuery(st, buf);

	// Only the first matching record is used; when nothing is found, the array is left untouched.
	if (rs.next())
	{
	    int pos = -1;
	    for(String s : camposCadastros)
	    {
		if ((rs.findColumn(s) > 0) && (modelo.findColumn(s) > -1))
		{
		    pos = modelo.findColumn(s);
		    
		    // The stored street-type code is turned into its description; other columns are copied
		    // as returned.
		    if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro"))
			array[modelo.findColumn(s)] = Tipos.tipoLogradouroDescricao(rs.getString(s)); 
		    else
			array[modelo.findColumn(s)] = rs.getObject(s);
		}
	    }
	}
    }
    
    /**
     * Code of the access module; it is also the rel_codigo under which the report layout is stored
     * in relatoriosistema.
     */
    public static long getModuloAcesso()
    {
	return Long.parseLong("0850700100");
    }
}
