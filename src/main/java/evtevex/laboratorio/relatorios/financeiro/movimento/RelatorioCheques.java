/*
 * Builds and previews a cheque listing from cash ledger entries (lanctocaixa) on a Swing report
 * form. The constructor registers the filters and hands this object to the base form as its print
 * listener. imprimirPressionado then reads those filters to assemble one SQL query and turns each
 * row into a grid line, converting codes to labels and signing amounts. It loads the report layout
 * stored under getModuloAcesso() and runs it in the form's central panel with the filter values as
 * parameters. The filter key constants are shared by the filter registration, the query building
 * and the report parameter map, so these must stay in step.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * Form-based report that gathers its filters through FrmRelPadrao and does all the querying and
 * rendering in the single print callback.
 */
public class RelatorioCheques extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Labels for the order combo. imprimirPressionado compares the chosen label with ordem[1] and
     * ordem[2], so position 0 is the fallback that sorts by entry code.
     */
    private final String[] ordem={"Código", "Data", "Usuário"};
    /**
     * Situation combo labels. Positions 1 to 3 are built from the codes "A", "O" and "C", and the
     * query filters on those same codes. Position 4 excludes "C". Position 0 adds no situation
     * condition, so reordering this array changes the filters.
     */
    private final String[] situacao={"Todas", Tipos.tipoSituacaoLancamento("A"), Tipos.tipoSituacaoLancamento("O"), Tipos.tipoSituacaoLancamento("C"), "Exceto Cancelados"};
    /**
     * Payment type labels. Positions 1 to 4 are matched back to the codes "H", "P", "A" and "T" in
     * imprimirPressionado, and position 0 means all four codes.
     */
    private String[] itensPagamento={"Todos", Tipos.tipoPagamento("H"), Tipos.tipoPagamento("P"), Tipos.tipoPagamento("A"), Tipos.tipoPagamento("T")};
    /**
     * Date-field labels shown in the combo. Each index lines up with the column at the same index
     * in CAMPOSBANCODATA.
     */
    private final String[] CAMPOSDATA={"Vencimento", "Conciliação", "Emissão", "Competência"};
    /**
     * Column names chosen by the date-field combo index. For example, picking "Conciliação" (index
     * 1) makes both the date range and the "Data" ordering use a.lcx_conciliacao.
     */
    private final String[] CAMPOSBANCODATA={"lcx_vencimento", "lcx_conciliacao", "lcx_datahora", "lcx_competencia"};
    /**
     * Filter keys below are used to register each filter, to read its value back, and as the
     * parameter names handed to the report generator.
     */
    private final String FILTRO_FILIAL="filtroFilial";
    private final String FILTRO_ESTACAO="filtroEstacao";
    private final String FILTRO_USUARIO="filtroUsuario";
    private final String FILTRO_CONTA="filtroConta";
    private final String FILTRO_DATA_INICIAL="filtroDataInicial";
    private final String FILTRO_DATA_FINAL="filtroDataFinal";
    private final String FILTRO_HORA_INICIAL="filtroHoraInicial";
    private final String FILTRO_HORA_FINAL="filtroHoraFinal";
    private final String FILTRO_PAGAMENTO="filtroPagamento";
    private final String FILTRO_SITUACAO="filtroSituacao";
    private final String FILTRO_ORDEM="ordemRelatorio";
    private final String FILTRO_CAMPO_DATA="filtroCampoData";
    /**
     * Grid columns in output order, with the filial columns from Constantes first. Each name is
     * read from the result set by label, so every entry needs a matching alias in the select list.
     * The same array is given to setCamposConfigurador.
     */
    protected static final String[] campos=ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {"codigoLancamento", "dataHoraLancamento", "tipoLancamento", "valorLancamento", "bancoLancamento", "agenciaLancamento", "documentoLancamento",
                                                                            "observacaoLancamento", "tipoDocumentoLancamento", "tipoPagamentoLancamento",
                                                                            "numeroChequeLancamento", "validadeCartaoLancamento", "cartaoCreditoLancamento",
                                                                            "contaLancamento", "dataConciliacaoLancamento",  "dataVencimentoLancamento", "dataCompetenciaLancamento",
                                                                            "valorTotalLancamento", "valorMultaLancamento", "percentualMultaLancamento", "valorJuroLancamento",
                                                                            "percentualJuroLancamento", "valorAcrescimoLancamento", "percentualAcrescimoLancamento", "valorDescontoLancamento", "percentualDescontoLancamento",
                                                                            "indiceTipoLancamento", "numeroCartaoLancamento", "canceladoLancamento", "situacaoLancamento", "conciliadoLancamento",
                                                                            "usuarioCancelamentoLancamento", "dataCancelamentoLancamento", "nomeUsuarioCancelamentoLancamento",
                                                                            "codigoMotivoCancelamento", "descricaoMotivoCancelamento", "descricaoCancelamentoLancamento",
                                                                            "codigoHistoricoPadrao", "descricaoHistoricoPadrao",
                                                                            "codigoEstacaoLancamento", "descricaoEstacaoLancamento", "codigoReduzidoConta", "contaConta", "titularConta",
                                                                            "codigoUsuarioLancamento", "nomeUsuarioLancamento",
                                                                            "descricaoHistoricoUsuario"});
    /**
     * Holds the date-field combo returned when it is registered.
     */
    private JComboBox auxComboListener;
    
    /** Creates a new instance of RelatorioCheques */
    public RelatorioCheques()
    {
        // Sets the form title, subtitle and header image.
        montaBarraDescricao("Relatório de Cheques","Listagem de cheques","rel_lanc_financeiro_cheques.jpg");
        // Hands this instance to the base form as its ImprimirRelatorioListener, which is the
        // route to imprimirPressionado.
        adicionaRelatorioListener(this);
        
        // Lookup filters take a key, a label, a source table, an extra where clause, an int
        // argument, the columns to show, their headers and their widths.
        adicionaItemFiltro(FILTRO_FILIAL,"Filial","filiais_postocoleta","",1,new String[] {"fil_codigo","fil_descricao"},new String[] {"Código","Descrição"},new int[] {70,0});
        // Only users whose usr_inativo is false are offered.
        adicionaItemFiltro(FILTRO_USUARIO,"Usuário","usuario"," usr_inativo = false ",1,new String[]{"usr_codigo","usr_nome"},new String[] {"Código","Nome"},new int[]{70,0});
        // Accounts are limited to the default filial at construction time and to active ones. The
        // query later matches a.cco_reduzido against the selected reduced codes.
        adicionaItemFiltro(FILTRO_CONTA,"Conta","contacorrente","fil_codigo = "+Variaveis.filialPadrao+" and cco_inativa = false",2,new String[]{"cco_reduzido","cco_conta","cco_titular"},new String[] {"Código","Conta","Titular"},new int[] {70,100,0});
        adicionaFiltroCombo(FILTRO_PAGAMENTO,"Tipo:",itensPagamento,0);
        // The returned combo is kept. Its selected index indexes CAMPOSBANCODATA, so it must stay
        // within that array's four entries.
        auxComboListener=adicionaRetornaFiltroCombo(FILTRO_CAMPO_DATA,"Campo Data:",CAMPOSDATA,0);
        // Both date bounds are optional; the query only uses one if Funcoes.verificaData accepts
        // it.
        adicionaFiltroData(FILTRO_DATA_INICIAL,"Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL,"Data final:");
        // Situation and order combos both start at index 0, which means no situation filter and
        // ordering by entry code.
        adicionaFiltroCombo(FILTRO_SITUACAO,"Situação:",situacao,0);
        adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:",ordem,0);
        // Both module ids come from the static getters below, so they can be read without an
        // instance.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Tells the configurator which fields the report can bind to.
        setCamposConfigurador(campos);
    }

    /**
     * Runs on each print request. It builds the query from the current filters and fills a
     * ModeloGridTable from the rows. It then looks up the report layout and previews it. Every
     * path ends by calling habilitaBotaoImprimir(true), either directly or through the preview's
     * close action, and by restoring the cursor.
     */
    public void imprimirPressionado()
    {
        // The wait cursor is reset after the try/catch, so it is restored even when an exception
        // is caught.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            // The statement is reused for the data query and the layout query, and it is closed at
            // the end of the normal path.
            Statement st=Conexao.getStatement();
            StringBuilder buf=new StringBuilder();
            
            // Every selected expression gets an alias that matches an entry in campos, because
            // rows are later read by those names.
            buf.append("select ");
            buf.append("a.lcx_codigo as codigoLancamento, a.lcx_datahora as dataHoraLancamento,");
            buf.append("a.lcx_tipo as tipoLancamento, ");
            // A null value becomes 0 here, so the later getBigDecimal(...).multiply call always
            // has a number to work on.
            buf.append("case when a.lcx_valor is null then 0 else a.lcx_valor end as valorLancamento,");
            buf.append("a.lcx_banco as bancoLancamento,a.lcx_agencia as agenciaLancamento, ");
            buf.append("a.lcx_documento as documentoLancamento, a.lcx_obs as observacaoLancamento,");
            buf.append("a.lcx_tipodocumento as tipoDocumentoLancamento, a.lcx_tipopagamento as tipoPagamentoLancamento, ");
            buf.append("a.lcx_nrcheque as numeroChequeLancamento, a.lcx_validadecartao as validadeCartaoLancamento, ");
            buf.append("a.lcx_nrcartao as numeroCartaoLancamento, ");
            // Both flags are computed by SQL comparison, so the query returns the row's situation
            // code plus booleans for "C" and "O".
            buf.append("a.lcx_situacao = '").append("C").append("' as canceladoLancamento, ");
            buf.append("a.lcx_situacao = '").append("O").append("' as conciliadoLancamento, ");
            buf.append("a.lcx_situacao as situacaoLancamento, ");
            buf.append("a.lcx_cartaocredito as cartaoCreditoLancamento, a.lcx_conta as contaLancamento, ");
            buf.append("a.lcx_conciliacao as dataConciliacaoLancamento, a.lcx_vencimento as dataVencimentoLancamento, ");
            buf.append("a.lcx_competencia as dataCompetenciaLancamento, ");
            buf.append("a.usr_codcancelado as usuarioCancelamentoLancamento, a.lcx_datacancelado as dataCancelamentoLancamento, ");
            buf.append("usuariocancela.usr_nome as nomeUsuarioCancelamentoLancamento, ");
            buf.append("a.est_codigo as codigoEstacaoLancamento, estacoes.est_descricao as descricaoEstacaoLancamento, ");
            buf.append("conta.cco_reduzido as codigoReduzidoConta, conta.cco_conta as contaConta, conta.cco_titular as titularConta,");
            buf.append("usrlancto.usr_codigo as codigoUsuarioLancamento, usrlancto.usr_nome as nomeUsuarioLancamento, ");
            buf.append("motivo.mov_codigo as codigoMotivoCancelamento, motivo.mov_descricao as descricaoMotivoCancelamento, ");
            buf.append("a.lcx_descricaocancelado as descricaoCancelamentoLancamento, ");
            buf.append("historico.hpa_codigo as codigoHistoricoPadrao, historico.hpa_descricao as descricaoHistoricoPadrao, ");
            buf.append("a.lcx_descricaohistorico as descricaoHistoricoUsuario, ");
            // The total gets the same null-to-zero treatment as valorLancamento before it is
            // signed.
            buf.append("case when a.lcx_valortotal is null then 0 else a.lcx_valortotal end as valorTotalLancamento, ");
            buf.append("a.lcx_valormulta as valorMultaLancamento, ");
            buf.append("a.lcx_percentualmulta as percentualMultaLancamento, ");
            buf.append("a.lcx_valorjuro as valorJuroLancamento, ");
            buf.append("a.lcx_percentualjuro as percentualJuroLancamento, ");
            buf.append("a.lcx_valoracrescimo as valorAcrescimoLancamento, ");
            buf.append("a.lcx_percentualacrescimo as percentualAcrescimoLancamento, ");
            buf.append("a.lcx_valordesconto as valorDescontoLancamento, ");
            buf.append("a.lcx_percentualdesconto as percentualDescontoLancamento, ");
            
            // Filial, city and neighbourhood columns feed the filial fields that Constantes
            // prepends to campos.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            
            // Every join is a left join, so missing lookup rows leave nulls instead of dropping
            // the entry. The only exception is the account condition added near the end.
            buf.append("from lanctocaixa a ");
            buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
            buf.append("left join motivoscancelamentos motivo on a.fil_codigo = motivo.fil_codigo and a.mov_codigo = motivo.mov_codigo ");
            buf.append("left join historicopadrao historico on a.fil_codigo = historico.fil_codigo and a.hpa_codigo = historico.hpa_codigo ");
            buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");
            buf.append("left join contacorrente conta on a.fil_codigo = conta.fil_codigo and a.cco_reduzido = conta.cco_reduzido ");
            buf.append("left join usuario usrlancto on a.usr_codigo = usrlancto.usr_codigo ");
            // The city and neighbourhood joins match on the filial code as well as their own code.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The filial condition is always present, so the report never spans every filial
            // unless they are selected.
            buf.append("where a.fil_codigo ");
            // Column 0 of the selected rows is the code. With nothing selected (null or empty),
            // the query falls back to Variaveis.filialPadrao.
            String q[]=getSelecionadosFiltro(FILTRO_FILIAL,0);
            // For example, selecting filiais 1 and 3 yields "where a.fil_codigo  in (1, 3)".
            if (q==null || q.length==0){buf.append(" = ").append(Variaveis.filialPadrao);}else
            {
                buf.append(" in (");
                for (int i=0;i<q.length;i++)
                {
                    buf.append(q[i]);
                    if (i<(q.length-1))
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Each further lookup filter adds an "in" list only when its selection is non-null.
            // Station and account codes are appended bare, while user codes are quoted.
            String q0[]=getSelecionadosFiltro(FILTRO_ESTACAO,0);
            if (q0!=null)
            {
                buf.append(" and a.est_codigo in (");
                for (int i=0;i<q0.length;i++)
                {
                    buf.append(q0[i]);
                    if (i<(q0.length-1))
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            
            // User codes are wrapped in single quotes, for example "and a.usr_codigo in ('5',
            // '8')".
            String usr[]=getSelecionadosFiltro(FILTRO_USUARIO,0);
            if (usr!=null)
            {
                buf.append(" and a.usr_codigo in (");
                for (int i=0;i<usr.length;i++)
                {
                    buf.append("'").append(usr[i]).append("'");
                    if (i<(usr.length-1))
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            
            // Account selections restrict by reduced account code within whichever filiais passed
            // the filial condition.
            String con[]=getSelecionadosFiltro(FILTRO_CONTA,0);
            if (con!=null)
            {
                buf.append(" and a.cco_reduzido in (");
                for (int i=0;i<con.length;i++)
                {
                    buf.append(con[i]);
                    if (i<(con.length-1))
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            
            // Each bound is applied separately, so a start date alone gives an open-ended range.
            // The column is cast to date, so the time of day is ignored and the end date is
            // inclusive.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) 	
            {
                // The date literal is written as MM/dd/yyyy. For example, a start of 5 March 2021
                // on "Vencimento" gives "cast(a.lcx_vencimento as date) >= '03/05/2021'".
                buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy",getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) 	
            {
                buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy",getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            
            // Labels are compared with the combo's toString(). A label matching none of positions
            // 1 to 4 would leave an empty code between the quotes.
            if (!getFiltroCombo(FILTRO_PAGAMENTO).toString().equals(itensPagamento[0]))
            {
                String combo=getFiltroCombo(FILTRO_PAGAMENTO).toString();
                buf.append(" and a.lcx_tipopagamento = '");
                
                // Positions map to codes by index: 1 to "H", 2 to "P", 3 to "A", 4 to "T". The
                // same codes built the labels in itensPagamento.
                if (combo.equals(itensPagamento[1]))
                {
                    buf.append("H");
                }else
                if (combo.equals(itensPagamento[2]))
                {
                    buf.append("P");
                }else
                if (combo.equals(itensPagamento[3]))
                {
                    buf.append("A");
                }else
                if (combo.equals(itensPagamento[4]))
                {
                    buf.append("T");
                }
                
                buf.append("'");
            }else
            {
                buf.append(" and a.lcx_tipopagamento in(");
                buf.append("'").append("H").append("',");
                buf.append("'").append("P").append("',");
                buf.append("'").append("A").append("',");
                buf.append("'").append("T").append("') ");
            }
                            
            // "Todas" matches none of these branches and adds no situation condition. For example,
            // "Exceto Cancelados" adds "and a.lcx_situacao <> 'C'".
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[1]))
            {
                buf.append(" and a.lcx_situacao = '").append("A").append("' ");
            }else
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[2]))
            {
                buf.append(" and a.lcx_situacao = '").append("O").append("' ");
            }else
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[3]))
            {
                buf.append(" and a.lcx_situacao = '").append("C").append("' ");
            }else
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[4]))
            {
                buf.append(" and a.lcx_situacao <> '").append("C").append("' ");
            }
            
            // This tests the left-joined account, so entries on inactive accounts are dropped.
            // Entries with no matching account are dropped too, because the null column does not
            // equal false.
            buf.append(" and conta.cco_inativa = false ");
            // Rows are always grouped by filial and then reduced account code. The order combo
            // only picks the third sort key.
            buf.append(" order by a.fil_codigo, a.cco_reduzido, ");
            
            // "Data" sorts by the same column that the date-field combo selected for the range
            // filter.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
            {
                buf.append("a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
            }else
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))//A.USR_CODIGO
            {
                buf.append("a.usr_codigo");
            }else
            buf.append("a.lcx_codigo ");
            
            // No rows produces the warning in the else branch. Otherwise the do/while consumes the
            // row already positioned by this first next().
            ResultSet rs=Conexao.executeQuery(st,buf.toString());
            if (rs.next())
            {
                // The grid's columns are exactly campos, and each line is an Object array of the
                // same length and order.
                ModeloGridTable modelo=new ModeloGridTable(campos);
                do
                {
                    // The else-if chain converts selected columns. All others are copied as
                    // returned by getObject.
                    Object o[]=new Object[campos.length];
                    for (int i=0; i<campos.length; i++)
                    {
                        // The stored type code is replaced by its label, but indiceTipoLancamento
                        // and the value signs still read the raw code from the result set.
                        if (campos[i].equals("tipoLancamento"))
                        {
                            o[i]=Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                        }else
                        if (campos[i].equals("indiceTipoLancamento"))
                        {
                            // The index is -1 for type "D" (any case) and 1 otherwise, for use in
                            // the layout's arithmetic.
                            o[i]=rs.getString("tipoLancamento").equalsIgnoreCase("D")?-1:1;
                        }else
                        if (campos[i].equals("valorLancamento"))
                        {
                            // "D" entries are negated only when positive. For example, D with
                            // 150.00 gives -150.00, D with -20.00 stays -20.00, and any other type
                            // with 150.00 stays 150.00.
                            o[i]=rs.getBigDecimal(campos[i]).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && (rs.getDouble(campos[i])>0)?new BigDecimal(-1):new BigDecimal(1));
                        }else
                        if (campos[i].equals("valorTotalLancamento"))
                        {
                            // The total follows the same sign rule as valorLancamento, so totals
                            // and values keep matching signs.
                            o[i]=rs.getBigDecimal(campos[i]).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && (rs.getDouble(campos[i])>0)?new BigDecimal(-1):new BigDecimal(1));
                        }else
                        if (campos[i].equals("tipoDocumentoLancamento"))
                        {
                            o[i]=Tipos.tipoDocumento(rs.getString(campos[i]));
                        }else
                        if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento"))
                        {
                            o[i]=Tipos.tipoPagamento(rs.getString(campos[i]));
                        }else
                        if (campos[i].equals("situacaoLancamento"))
                        {
                            o[i]=Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                        }else
                        o[i]=rs.getObject(campos[i]);
                    }
                    // Lines are added in query order, so the ordering built above is the order
                    // printed.
                    modelo.addLine(o);
                }while (rs.next());
                
                // The builder is reused, first for the layout query and then for each joined
                // parameter string.
                buf.delete(0,buf.length());
                // The layout is looked up by the access module id. If no row exists, no preview is
                // shown.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs=Conexao.executeQuery(st,buf.toString());
                // This reassigns rs, so the close at the end acts on the layout result set.
                if (rs.next())
                {
                    // The target printer comes from the local parameter "impressoraRelatorio".
                    Gerador gerador=new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    // The report opens as a half-size preview inside panelCentro rather than
                    // printing straight away.
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears panelCentro and enables printing again. This is
                    // the only place the button is re-enabled on the success path.
                    gerador.setAcaoFechar(new Runnable()
                    {
                        public void run()
                        {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Parameters use the filter keys as names. Combo values are passed as the
                    // selected objects and dates as returned by getFiltroData.
                    Map<String,Object> parametros=new HashMap<String,Object>();
                    parametros.put(FILTRO_ORDEM,getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_CAMPO_DATA,getFiltroCombo(FILTRO_CAMPO_DATA));
                    parametros.put(FILTRO_DATA_INICIAL,getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL,getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_HORA_INICIAL,getFiltroHora(FILTRO_HORA_INICIAL));
                    parametros.put(FILTRO_HORA_FINAL,getFiltroHora(FILTRO_HORA_FINAL));
                    parametros.put(FILTRO_PAGAMENTO,getFiltroCombo(FILTRO_PAGAMENTO));
                    parametros.put(FILTRO_SITUACAO,getFiltroCombo(FILTRO_SITUACAO));
                    // Each selection is joined with ", " into one string. A null selection becomes
                    // an empty string, so the layout always gets a String for these keys.
                    buf.delete(0,buf.length());
                    if (q!=null)
                    {
                        for (int i=0;i<q.length;i++)
                        {
                            buf.append(q[i]);
                            if (i<q.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL,buf.toString());
                    buf.delete(0,buf.length());
                    if (q0!=null)
                    {
                        for (int i=0;i<q0.length;i++)
                        {
                            buf.append(q0[i]);
                            if (i<q0.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ESTACAO,buf.toString());
                    buf.delete(0,buf.length());
                    if (usr!=null)
                    {
                        for (int i=0;i<usr.length;i++)
                        {
                            buf.append(usr[i]);
                            if (i<usr.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_USUARIO,buf.toString());
                    buf.delete(0,buf.length());
                    if (con!=null)
                    {
                        for (int i=0;i<con.length;i++)
                        {
                            buf.append(con[i]);
                            if (i<con.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONTA,buf.toString());
                    // The layout XML, the filled grid and the parameters are handed over together.
                    // revalidate then lays out whatever the generator put into panelCentro.
                    gerador.executar(rs.getString("rel_xml"),modelo,parametros);
                    panelCentro.revalidate();
                }
                else
                {
                    // With data but no stored layout, nothing is shown and only the print button
                    // is enabled again.
                    habilitaBotaoImprimir(true);
                }
            }else
            {
                // An empty result shows a warning instead of opening the report.
                Funcoes.mensagem(this,"Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Both of these are skipped when an exception jumps to the catch.
            rs.close();
            Conexao.fecharStatement(st);
        }catch (Exception ex)
        {
            // Any failure while querying, reading or generating is shown through ErrorLogger, and
            // the print button is enabled again.
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs after both the normal path and the catch, since the catch does not rethrow.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Identifier used for access control and as rel_codigo when loading the stored report layout.
     */
    public static long getModuloAcesso()
    {
        // Parsing drops the leading zero, so the value is 852500100.
        return Long.parseLong("0852500100");
    }
    
    /**
     * Identifier passed to setModuloConfigurar in the constructor. It differs from the access id
     * in the last digit.
     */
    public static long getModuloConfigurar()
    {
        // Parsed the same way, giving 852500101.
        return Long.parseLong("0852500101");
    }
}
