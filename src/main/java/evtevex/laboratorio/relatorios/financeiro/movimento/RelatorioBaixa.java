/*
 * Builds and previews the settlement ("baixa") report in one of four layouts chosen by the
 * constructor argument: settlements alone, settlements with their settled receivable/payable
 * titles, settlements with their cash entries, or titles together with payment totals. The
 * constructor registers the form as its own print listener, adds the filter controls that suit the
 * layout and fixes the column list in campos. When print is pressed, imprimirPressionado turns the
 * filters into one SQL query and maps each row into a grid model by the names in campos. In the
 * title layouts each row gets party data through pegaDadosCadastro, and the last layout adds
 * payment totals with one extra query per grid row. The model, a map of filter values and the
 * stored layout then go to the report generator for a preview.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * A report form built on FrmRelPadrao's filter panel that also listens for its own print action,
 * so one instance both collects the filters and runs the query. tipoRelatorio is fixed at
 * construction and decides the filters shown, the SQL joins and selected columns, and the column
 * list in campos, so any change to a layout has to touch all three places together.
 */
public class RelatorioBaixa extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Layout codes passed to the constructor and to the two static code lookups. Any other int
     * gets the description bar and access codes of TIPO_BAIXA_TITULOS_PAGAMENTOS from the else and
     * fall-through branches, but none of that layout's filters, joins or columns.
     */
    public static final int TIPO_BAIXA = 0;
    public static final int TIPO_BAIXA_TITULOS = 1;
    public static final int TIPO_BAIXA_PAGAMENTOS = 2;
    public static final int TIPO_BAIXA_TITULOS_PAGAMENTOS = 3;
    private int tipoRelatorio = TIPO_BAIXA;
    /**
     * Scale and rounding mode read from ParametrosGerais when the form is created. The payment
     * totals start at CASAS decimal places and are rescaled with ROUND after most additions, and
     * every division by the title count rounds with ROUND.
     */
    private final int CASAS = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    /**
     * Labels of the settlement order combo. The selected index picks the column at the same
     * position in CAMPOSBANCO_ORDEM, so both arrays must keep the same length and order. Example:
     * choosing "Qtde. Títulos" (index 2) appends a.bxa_quantidadetitulos to the ORDER BY.
     */
    private static final String[] ORDEM = new String[]{"Código", "Valor Total", "Qtde. Títulos", "Situação"};
    private static final String[] CAMPOSBANCO_ORDEM = new String[]{"a.bxa_codigo", "a.bxa_valortotal", "a.bxa_quantidadetitulos", "a.bxa_situacao"};
    /**
     * Labels of the title order combo; the index chosen here selects the entry at the same
     * position of CAMPOSBANCO_ORDEM_RECPAG, so the two arrays are kept parallel.
     */
    private static final String[] ORDEM_RECPAG = new String[]{"Código", "Cadastro", "Documento", "Dt Emissão", "Dt Competência", "Dt Vencimento", "Tipo", "Valor"};
    /**
     * The "Cadastro" entry holds several comma-separated columns, so choosing it sorts by the
     * patient name columns first, then entity and agreement trade names. The left joins leave null
     * the columns of any party a title does not reference, so those columns do not distinguish
     * rows.
     */
    private static final String[] CAMPOSBANCO_ORDEM_RECPAG = new String[]{"rpg.rpg_codigo", "pac.pac_nome,pac.pac_nomeSocial,pac.pac_nomesocial, ent.ent_fantasia, con.con_fantasia", "rpg.rpg_numerodocumento", "rpg.rpg_datahora", "rpg.rpg_competencia", "rpg.rpg_vencimento", "rpg.rpg_tipo", "rpg.rpg_valor"};
    private static final String[] ORDEM_LANCTO = new String[]{"Código", "Conta Pagto.", "Histórico", "Tipo Pagamento", "Situação", "Valor Total"};
    /**
     * Order columns parallel to ORDEM_LANCTO; they all use the lcx alias, which only the
     * TIPO_BAIXA_PAGAMENTOS query joins, and only that layout adds this combo.
     */
    private static final String[] CAMPOSBANCO_ORDEM_LANCTO = new String[]{"lcx.lcx_codigo", "lcx.cco_reduzido", "lcx.hpa_codigo", "lcx.lcx_tipopagamento", "lcx.lcx_situacao", "lcx.lcx_valortotal"};
    /**
     * Situation combo options. Indices 2 to 4 hold the descriptions Tipos gives for codes Q, A and
     * E, and imprimirPressionado compares the selected label against these same entries to choose
     * the SQL condition; index 0 adds no condition and index 1 keeps Q and A.
     */
    private static final String[] SITUACAO = new String[]{"Todas", "Exceto Estornada", Tipos.tipoSituacaoBaixa("Q"), Tipos.tipoSituacaoBaixa("A"), Tipos.tipoSituacaoBaixa("E")};
    /**
     * Settlement type options: index 0 adds no condition, while indices 1 and 2 carry the
     * descriptions of codes C and D and restrict bxa_tipo to that code when chosen.
     */
    private static final String[] TIPOBAIXA = new String[]{"Todas", Tipos.tipoBaixa("C"), Tipos.tipoBaixa("D")};
    /**
     * Column names shared by the configurator, the grid model and the result-set reads. Most are
     * SELECT aliases read by name; valorSomatorioBaixaComSinal is computed in Java from the total
     * and the title count, and valorTotalBaixaComImpostos is filled only in the payment pass of
     * TIPO_BAIXA_TITULOS_PAGAMENTOS.
     */
    private static final String[] CAMPOSBAIXA = new String[]{"codigoFilialBaixa","codigoBaixa", "dataBaixa", "qtdeTitulosBaixa", "valorTotalBaixa", "valorJurosBaixa", "valorMultaBaixa", "valorAcrescimoBaixa", "valorDescontoBaixa", "valorTaxaBaixa", "codigoUsuarioBaixa", "codigoUsuarioCancelamentoBaixa", "situacaoBaixa", "dataCancelamentoBaixa", "valorIrrfBaixa", "valorIssBaixa", "valorPisBaixa", "valorCsllBaixa", "valorCofinsBaixa", "valorInssBaixa", "diaSemanaBaixa", "tipoBaixa", "valorTotalBaixaComSinal", "valorJurosBaixaComSinal", "valorMultaBaixaComSinal", "valorAcrescimoBaixaComSinal", "valorDescontoBaixaComSinal", "valorTaxaBaixaComSinal", "valorIrrfBaixaComSinal", "valorIssBaixaComSinal", "valorPisBaixaComSinal", "valorCsllBaixaComSinal", "valorCofinsBaixaComSinal", "valorInssBaixaComSinal", "dataHoraBaixa", "usuarioBaixa", "codigoMotivoCancelamentoBaixa", "descricaoMotivoCancelamentoBaixa", "descricaoCancelamentoBaixa", "valorSomatorioBaixaComSinal","valorTotalBaixaComImpostos"};
    /**
     * Title columns, added for both title layouts. The three planoconta lists are selected only in
     * TIPO_BAIXA_TITULOS_PAGAMENTOS; valorReceberPagarComImpostoComSinal is derived in Java, and
     * the two valorImpostos columns are read from SQL and then negated in Java for D settlements.
     */
    private static final String[] CAMPOSRECEBERPAGAR = new String[]{"codigoReceberPagar", "dataHoraReceberPagar", "dataVencimentoReceberPagar", "valorReceberPagar", "tipoJurosReceberPagar", "tipoReceberPagar", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar", "valorTaxaReceberPagar", "numeroParcelaReceberPagar", "codigoDocumentoReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "observacaoReceberPagar", "tipoCadastroReceberPagar", "codigoUsuarioReceberPagar", "nomeUsuarioReceberPagar", "codigoUsuarioCancelamentoReceberPagar", "nomeUsuarioCancelamentoReceberPagar", "dataCancelamentoReceberPagar", "situacaoReceberPagar", "valorJuroReceberPagar", "valorMultaReceberPagar", "valorComTaxaReceberPagar", "valorAcrescimoReceberPagar", "valorDescontoReceberPagar", "percentualMultaReceberPagar", "percentualJuroReceberPagar", "percentualAcrescimoReceberPagar", "percentualAcrescimoReceberPagar", "codigoSerie", "descricaoSerie", "valorIrrfReceberPagar", "percentualIrrfReceberPagar", "valorIssReceberPagar", "percentualIssReceberPagar", "valorPisReceberPagar", "percentualPisReceberPagar", "valorCsllReceberPagar", "percentualCsllReceberPagar", "valorCofinsReceberPagar", "percentualCofinsReceberPagar", "valorInssReceberPagar", "percentualInssReceberPagar", "dataCompetenciaReceberPagar", "valorImpostosReceberPagar", "valorTaxaTotalReceberPagar", "valorTotalReceberPagar", "valorReceberPagarComSinal", "valorTotalReceberPagarComSinal", "valorImpostosReceberPagarComSinal","valorReceberPagarComImpostoComSinal","codigosPlanoContas","contasPlanoContas","descricoesPlanoContas"};
    /**
     * Cash-entry columns used only by TIPO_BAIXA_PAGAMENTOS and selected as aliases by that
     * layout's query; tipoLancamento, tipoDocumentoLancamento, tipoPagamentoLancamento and
     * situacaoLancamento are replaced by their Tipos descriptions in the row loop.
     */
    private static final String[] CAMPOSLANCAMENTO = new String[]{"codigoLancamento", "dataHoraLancamento", "tipoLancamento", "valorLancamento", "bancoLancamento", "agenciaLancamento", "documentoLancamento", "observacaoLancamento", "tipoDocumentoLancamento", "tipoPagamentoLancamento", "numeroChequeLancamento", "validadeCartaoLancamento", "cartaoCreditoLancamento", "contaBancoLancamento", "dataConciliacaoLancamento", "dataVencimentoLancamento", "dataCompetenciaLancamento", "valorTotalLancamento", "valorMultaLancamento", "percentualMultaLancamento", "valorJuroLancamento", "percentualJuroLancamento", "valorAcrescimoLancamento", "percentualAcrescimoLancamento", "valorDescontoLancamento", "percentualDescontoLancamento", "numeroCartaoLancamento", "situacaoLancamento", "usuarioCancelamentoLancamento", "dataCancelamentoLancamento", "nomeUsuarioCancelamentoLancamento", "codigoMotivoCancelamento", "descricaoMotivoCancelamento", "descricaoCancelamentoLancamento", "codigoHistoricoPadrao", "descricaoHistoricoPadrao", "codigoEstacaoLancamento", "descricaoEstacaoLancamento", "codigoReduzidoConta", "contaConta", "titularConta", "codigoUsuarioLancamento", "nomeUsuarioLancamento", "contaLancamento", "valorTotalLancamentoComSinal", "descricaoHistoricoUsuario"};
    /**
     * Payment columns of TIPO_BAIXA_TITULOS_PAGAMENTOS. None of them is in the main SELECT: the
     * row loop leaves them null and the per-row payment query fills them after every main row has
     * been loaded.
     */
    private static final String[] CAMPOSRECEBERPAGARLANCAMENTO = new String[]{"dataPagamento", "jurosPagamento", "descontoPagamento", "valorPagamento", "valorPagamentoComSinal", "detalheTodosPagamentos", "jurosSomatorioPagamento", "descontoSomatorioPagamento", "valorSomatorioPagamentoComSinal", "impostosPagamento", "impostosPagamentoComSinal", "impostosSomatorioPagamento", "impostosSomatorioPagamentoComSinal", "valorReceberPagarSomatorioComSinal","valorTituloPagamentoComSinal"};
    /**
     * Party columns. In the title layouts the row loop skips them and pegaDadosCadastro fills them
     * from paciente, convenios or entidade, so every name here must be selected as an alias by all
     * three of its queries.
     */
    private static final String[] CAMPOSCADASTRO = new String[]{"tipoLogradouroCadastro", "codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro"};
    /**
     * Keys of the filter controls; the same keys name the variables handed to the report layout in
     * imprimirPressionado.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_ENTIDADE = "filtroEntidade";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private static final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private static final String FILTRO_QTDE_TITULOS = "filtroQtdeTitulos";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_ORDEM = "filtroOrdem";
    private static final String FILTRO_ORDEM_RECPAG = "filtroOrdemRecPag";
    private static final String FILTRO_ORDEM_LANCTO = "filtroOrdemLancto";
    private static final String FILTRO_TIPO_BAIXA = "filtroTipoBaixa";
    /**
     * Column list built once in the constructor; its order is the column order of the grid model
     * and of every row array built from the main query.
     */
    private String[] campos;

    /**
     * Sets tipoRelatorio first because every later step of the constructor branches on it: the
     * description bar, the filters, the access codes and the column list all follow from the
     * layout.
     */
    public RelatorioBaixa(int tipoRelatorio)
    {
        this.tipoRelatorio = tipoRelatorio;

        // Montar os textos da barra do relatório

        if (tipoRelatorio == TIPO_BAIXA)
        {
            // Each layout gets its own title, subtitle and bar image, shown at the top of the
            // form.
            montaBarraDescricao("Relat\u00f3rio de baixa", "Listagem das Baixas no per\u00edodo", "relatorios/rel_financeiro_movimento_baixa.jpg");
        }
        else if (tipoRelatorio==TIPO_BAIXA_TITULOS)
        {
            montaBarraDescricao("Relat\u00f3rio de receber/pagar por baixa", "Listagem das contas a Receber e Pagar por Baixa no per\u00edodo", "relatorios/rel_financeiro_movimento-rec_pag_baixa.jpg");
        }
        else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
        {
            montaBarraDescricao("Relat\u00f3rio de lan\u00e7amentos por baixa", "Listagem dos Lan\u00e7amentos (pagamentos) por Baixa no per\u00edodo", "relatorios/rel_lancto_por_baixa.jpg");
        }
        else
        {
            // Reached for TIPO_BAIXA_TITULOS_PAGAMENTOS and for any value outside the four
            // constants.
            montaBarraDescricao("Relat\u00f3rio receber/pagar baixados", "Listagem das contas a Receber e Pagar baixados no per\u00edodo", "relatorios/rel_financeiro_movimento_rec-pag_baixados.jpg");
        }

        // Registers this form as the listener of its own print action, so imprimirPressionado runs
        // when print is pressed.
        adicionaRelatorioListener(this);

        // Montar os filtros de pesquisa do relatório

        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]
                    {
                        "fil_codigo", "fil_descricao"
                    }, new String[]
                    {
                        "C\u00f3digo", "Descri\u00e7\u00e3o"
                    }, new int[]
                    {
                        70, 0
                    });
        // User lookup limited to active users by the condition passed along; the selected codes
        // are later matched against a.usr_codigo of the settlement.
        adicionaItemFiltro(FILTRO_USUARIO, "Usu\u00e1rio", "usuario", " usr_inativo = false ", 1, new String[]
                    {
                        "usr_codigo", "usr_nome"
                    }, new String[]
                    {
                        "C\u00f3digo", "Nome"
                    }, new int[]
                    {
                        70, 0
                    });
        // Party filters exist only in the two title layouts, whose query joins receberpagar; their
        // selections are matched against rpg.con_codigo, rpg.ent_codigo and rpg.pac_codigo. The
        // agreement and entity lookups are restricted to the default branch, and the entity lookup
        // also to active entities.
        if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
        {
            // Montar os filtros de convênio, entidade e paciente

            adicionaItemFiltro(FILTRO_CONVENIO, "Conv\u00eanio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]
                        {
                            "con_codigo", "con_fantasia"
                        }, new String[]
                        {
                            "C\u00f3digo", "Nome Fantasia"
                        }, new int[]
                        {
                            70, 0
                        });
            adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao+" and ent_inativo = false ", 1, new String[]
                        {
                            "ent_codigo", "ent_razaosocial"
                        }, new String[]
                        {
                            "C\u00f3digo", "Raz\u00e3o Social"
                        }, new int[]
                        {
                            70, 0
                        });
            // For branch types other than A and V the patient lookup shows a third column with the
            // social name; for A and V it shows only code and name.
            if (!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            {
                adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]
                            {
                                "pac_codigo", "pac_nome", "pac_nomesocial"
                            }, new String[]
                            {
                                "C\u00f3digo", "Nome", "Nome Social"
                            }, new int[]
                            {
                                70, 0, 0
                            }, false, new int[]
                            {
                                70, 0
                            });
            }
            else
            {
                adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]
                            {
                                "pac_codigo", "pac_nome"
                            }, new String[]
                            {
                                "C\u00f3digo", "Nome"
                            }, new int[]
                            {
                                70, 0
                            }, false, new int[]
                            {
                                70, 0
                            });
            }
        }
        // Date, value and count filters are optional; each adds its condition only when filled in,
        // so leaving both dates empty lists settlements of every date.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor final:", 0);
        // Exact-match title count, compared with a.bxa_quantidadetitulos.
        adicionaFiltroNumero(FILTRO_QTDE_TITULOS, "Qtde. T\u00edtulos:", 3);
        // Every combo starts at index 0, which for situation and type means no restriction and for
        // the order combos means sorting by code.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situa\u00e7\u00e3o:", SITUACAO, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem  Baixa:", ORDEM, 0);
        adicionaFiltroCombo(FILTRO_TIPO_BAIXA, "Tipo Baixa:", TIPOBAIXA, 0);
        // The secondary order combo depends on the layout: title order for the two title layouts,
        // cash-entry order for TIPO_BAIXA_PAGAMENTOS, none for TIPO_BAIXA.
        if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
        {
            adicionaFiltroCombo(FILTRO_ORDEM_RECPAG, "Ordem Agrup.:", ORDEM_RECPAG, 0);
        }
        else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
        {
            adicionaFiltroCombo(FILTRO_ORDEM_LANCTO, "Ordem Agrup.:", ORDEM_LANCTO, 0);
        }

        // Access and configuration codes come from the static lookups below; imprimirPressionado
        // uses the same access code later to load the stored report layout.
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));

        setModuloAcesso(getModuloAcesso(tipoRelatorio));

        // Column list: branch columns first, then settlement columns, then the layout's own
        // groups. The title layouts put party columns before title columns, and
        // TIPO_BAIXA_TITULOS_PAGAMENTOS appends the payment columns last.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, CAMPOSBAIXA);

        if (tipoRelatorio==TIPO_BAIXA_TITULOS)
        {
            campos = ArraysUtil.concatenar(campos, CAMPOSCADASTRO);
            campos = ArraysUtil.concatenar(campos, CAMPOSRECEBERPAGAR);
        }
        else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
        {
            campos = ArraysUtil.concatenar(campos, CAMPOSLANCAMENTO);
        }
        else if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
        {
            campos = ArraysUtil.concatenar(campos, CAMPOSCADASTRO);
            campos = ArraysUtil.concatenar(campos, CAMPOSRECEBERPAGAR);
            campos = ArraysUtil.concatenar(campos, CAMPOSRECEBERPAGARLANCAMENTO);
        }

        // Hands the final list to the configurator. imprimirPressionado builds its grid model from
        // the same array, so a name added to campos must either be produced by the query or be
        // filled in Java.
        setCamposConfigurador(campos);

    }

    /**
     * Runs the whole report: builds and runs the main query, converts its rows into a grid model,
     * adds payment totals for TIPO_BAIXA_TITULOS_PAGAMENTOS, loads the stored layout and opens a
     * preview. On any exception the error is shown and print is enabled again; the wait cursor is
     * reset afterwards because the catch does not rethrow.
     */
    @Override
    public void imprimirPressionado()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st2 is used only by pegaDadosCadastro, which runs while the main rows are still being
        // read; st serves the payment and layout queries and supplies the connection for the
        // prepared main query.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        ResultSet rs;

        try
        {
            // buf holds the SQL text and parametros the values for its ? placeholders, added in
            // the same order the placeholders are appended: branches, users, agreements, entities,
            // patients, minimum value, maximum value, title count. Dates and combo choices are
            // written into the text instead.
            StringBuilder buf = new StringBuilder();
            List<Object> parametros = new ArrayList<>();
            buf.append(" select ");
            // In TIPO_BAIXA_TITULOS_PAGAMENTOS a title row can meet several planoconta rows
            // through the settlement's cash entries; array_agg folds them into comma-separated
            // lists, which is why this layout ends with getAgrupamento's GROUP BY. A settlement
            // with no planoconta row gets empty strings, since array_to_string skips nulls.
            if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append("        array_to_string(array_agg(plc.plc_reduzido), ', ') AS codigosPlanoContas,");
                buf.append("        array_to_string(array_agg(plc.plc_conta), ', ')  AS contasPlanoContas,");
                buf.append("        array_to_string(array_agg(plc.plc_descricao), ', ')  AS descricoesPlanoContas,");
            }
            buf.append(" \t\t    a.fil_codigo as codigoFilialBaixa, ");
            buf.append("        a.bxa_codigo as codigoBaixa, ");
            // date_trunc keeps only the day so the row loop can format it as dd/MM/yyyy;
            // dataHoraBaixa keeps the full timestamp.
            buf.append("        date_trunc('day', a.bxa_datahora) as dataBaixa, ");
            // COALESCE turns missing amounts into zero so the Java arithmetic below always gets a
            // number; the signed columns further down have no COALESCE and stay null when the
            // stored amount is null.
            buf.append("        COALESCE(a.bxa_quantidadetitulos, 0) as qtdeTitulosBaixa, ");
            buf.append("        COALESCE(a.bxa_valortotal, 0) as valorTotalBaixa, ");
            buf.append("        COALESCE(a.bxa_valorjuros, 0) as valorJurosBaixa, ");
            buf.append("        COALESCE(a.bxa_valormultas, 0) as valorMultaBaixa, ");
            buf.append("        COALESCE(a.bxa_valoracrescimo, 0) as valorAcrescimoBaixa, ");
            buf.append("        COALESCE(a.bxa_valordescontos, 0) as valorDescontoBaixa, ");
            buf.append("        COALESCE(a.bxa_valortaxas, 0) as valorTaxaBaixa, ");
            buf.append("        a.usr_codigo as codigoUsuarioBaixa, ");
            buf.append("        a.usr_codcancelado as codigoUsuariocancelamentoBaixa, ");
            buf.append("        a.bxa_situacao as situacaoBaixa, ");
            buf.append("        a.bxa_datacancelado as dataCancelamentoBaixa, ");
            buf.append("        COALESCE(a.bxa_irrfvalor, 0) as valorIrrfBaixa, ");
            buf.append("        COALESCE(a.bxa_issvalor, 0) as valorIssBaixa, ");
            buf.append("        COALESCE(a.bxa_pisvalor, 0) as valorPisBaixa, ");
            buf.append("        COALESCE(a.bxa_csllvalor, 0) as valorCsllBaixa, ");
            buf.append("        COALESCE(a.bxa_cofinsvalor, 0) as valorCofinsBaixa, ");
            buf.append("        COALESCE(a.bxa_inssvalor, 0) as valorInssBaixa, ");
            buf.append("        a.bxa_tipo as tipoBaixa, ");
            buf.append("        a.bxa_datahora as dataHoraBaixa, ");
            buf.append("        a.usr_codigo as usuarioBaixa, ");
            buf.append(" \t\t\t\tmotCancBaixa.mov_codigo as codigoMotivoCancelamentoBaixa, ");
            buf.append(" \t\t\t\tmotCancBaixa.mov_descricao as descricaoMotivoCancelamentoBaixa, ");
            buf.append(" \t\t\t\ta.bxa_descricaocancelamento as descricaoCancelamentoBaixa, ");
            // Signed copies: a C settlement keeps its amounts positive and any other type turns
            // them negative, so adding rows nets both directions into one figure. Example: a D
            // settlement of 150.00 gives valorTotalBaixaComSinal -150.00.
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valortotal ELSE a.bxa_valortotal * (-1) END as valorTotalBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valorjuros ELSE a.bxa_valorjuros * (-1) END as valorJurosBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valormultas ELSE a.bxa_valormultas * (-1) END as valorMultaBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valoracrescimo ELSE a.bxa_valoracrescimo * (-1) END as valorAcrescimoBaixaComSinal, ");
            // Discounts take the opposite sign of the other amounts: a C settlement with a
            // discount of 5.00 gives -5.00, and a D settlement with the same discount gives +5.00.
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valordescontos * (-1) ELSE a.bxa_valordescontos END as valorDescontoBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valortaxas ELSE a.bxa_valortaxas * (-1) END as valorTaxaBaixaComSinal, ");
            // Both branches of each tax CASE negate, so these six columns come out negative
            // whatever the settlement type; an IRRF of 12.00 gives -12.00 for C and for D.
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_irrfvalor * (-1) ELSE a.bxa_irrfvalor * (-1) END as valorIrrfBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_issvalor * (-1) ELSE a.bxa_issvalor * (-1) END as valorIssBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_pisvalor * (-1) ELSE a.bxa_pisvalor * (-1) END as valorPisBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_csllvalor * (-1) ELSE a.bxa_csllvalor * (-1) END as valorCsllBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_cofinsvalor * (-1) ELSE a.bxa_cofinsvalor * (-1) END as valorCofinsBaixaComSinal, ");
            buf.append("        CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_inssvalor * (-1) ELSE a.bxa_inssvalor * (-1) END as valorInssBaixaComSinal, ");
            // extract(dow) returns 0 for Sunday up to 6 for Saturday and PostgreSQL arrays start
            // at 1, hence the +1: a Wednesday gives dow 3, index 4, "Quarta-Feira".
            buf.append("        ('{Domingo, Segunda-Feira, Terça-Feira, Quarta-Feira, Quinta-Feira, Sexta-Feira, Sábado}'::text[])[extract(dow from a.bxa_datahora) + 1] as diaSemanaBaixa, ");
            // Branch columns for the report header; codigoFilial selected here is also read by the
            // row loop and passed to pegaDadosCadastro as the party's branch.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append(" , ");
                // Title signs follow rpg_tipo: R keeps the value positive and any other type
                // negates it. Example: a non-R title worth 80.00 gives valorReceberPagarComSinal
                // -80.00.
                buf.append(" CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valortotal ELSE rpg.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
                buf.append(" CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valor ELSE rpg.rpg_valor * (-1) END as valorReceberPagarComSinal, ");
                buf.append(" COALESCE(rpg.rpg_valortotal, 0) as valorTotalReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_valor, 0) as valorReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_taxa, 0) as valorTaxaReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_valoracrescimo, 0) as valorAcrescimoReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_valordesconto, 0) as valorDescontoReceberPagar, ");
                buf.append(" rpg.rpg_codigo as codigoReceberPagar, ");
                buf.append(" rpg.rpg_datahora as dataHoraReceberPagar, ");
                buf.append(" rpg.rpg_vencimento as dataVencimentoReceberPagar, ");
                buf.append(" rpg.rpg_competencia as dataCompetenciaReceberPagar, ");
                buf.append(" rpg.rpg_tipojuros as tipoJurosReceberPagar, ");
                buf.append(" rpg.rpg_tipo as tipoReceberPagar, ");
                buf.append(" rpg.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_parcela as numeroParcelaReceberPagar, ");
                buf.append(" rpg.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_datadocumento as dataDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
                buf.append(" rpg.rpg_obs as observacaoReceberPagar, ");
                buf.append(" rpg.rpg_tipocadastro as tipoCadastroReceberPagar, ");
                buf.append(" usrrecpag.usr_codigo as codigoUsuarioReceberPagar, ");
                buf.append(" usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
                buf.append(" usuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, ");
                buf.append(" usuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");
                buf.append(" rpg.rpg_datacancelado as dataCancelamentoReceberPagar, ");
                buf.append(" rpg.rpg_situacao as situacaoReceberPagar, ");
                // Value plus fee, each null counted as zero: 100.00 with a fee of 2.50 gives
                // 102.50.
                buf.append(" COALESCE(rpg.rpg_valor, 0) + COALESCE(rpg.rpg_taxa, 0) as valorComTaxaReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_valorjuro, 0) as valorJuroReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_valormulta, 0) as valorMultaReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_percentualmulta, 0) as percentualMultaReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_percentualjuro, 0) as percentualJuroReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_percentualacrescimo, 0) as percentualAcrescimoReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_percentualdesconto, 0) as percentualDescontoReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_irrfvalor, 0) as valorIrrfReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_irrfpercentual, 0) as percentualIrrfReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_issvalor, 0) as valorIssReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_isspercentual, 0) as percentualIssReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_pisvalor, 0) as valorPisReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_pispercentual, 0) as percentualPisReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_csllvalor, 0) as valorCsllReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_csllpercentual, 0) as percentualCsllReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_cofinsvalor, 0) as valorCofinsReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_cofinspercentual, 0) as percentualCofinsReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_inssvalor, 0) as valorInssReceberPagar, ");
                buf.append(" COALESCE(rpg.rpg_insspercentual, 0) as percentualInssReceberPagar, ");
                // Total tax of the title, ICMS and IPI included: when the title links a fiscal
                // note (nfi_codigo set) the note's tax values are summed, otherwise the title's
                // own ones, each null counted as zero. Example: IRRF 1.50 and ISS 5.00 on a title
                // without a note give 6.50.
                buf.append(" COALESCE( ");
                buf.append("    (case when rpg.nfi_codigo is null then ");
                buf.append("          COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0) ");
                buf.append("     else ");
                buf.append("          COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) + COALESCE(nfi.nfi_icmsvalor,0) + COALESCE(nfi.nfi_ipivalor,0) ");
                buf.append("    end), 0) as valorImpostosReceberPagar, ");
                // Same expression as valorImpostosReceberPagar, with no sign applied in SQL; the
                // row loop negates both columns for D settlements.
                buf.append(" COALESCE( ");
                buf.append("    (case when rpg.nfi_codigo is null then ");
                buf.append("          COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0) ");
                buf.append("     else ");
                buf.append("          COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) + COALESCE(nfi.nfi_icmsvalor,0) + COALESCE(nfi.nfi_ipivalor,0) ");
                buf.append("    end), 0)  as valorImpostosReceberPagarComSinal, ");
                // Surcharges only: fine, addition, interest and fee summed with nulls as zero; the
                // discount is not part of this figure.
                buf.append(" COALESCE(rpg.rpg_valormulta, 0) + COALESCE(rpg.rpg_valoracrescimo, 0) + COALESCE(rpg.rpg_valorjuro, 0) + COALESCE(rpg.rpg_taxa, 0) as valorTaxaTotalReceberPagar, ");
                buf.append(" rpg.ser_codigo as codigoSerie, ser.ser_descricao as descricaoSerie, ");
                // Party code chosen by rpg_tipocadastro: O takes the agreement code, P the patient
                // code, and every other value, including the explicit U, F, C and R branches and
                // null, the entity code. pegaDadosCadastro uses the same split to pick its table
                // and receives this value as the key.
                buf.append(" case ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("O").append("' then rpg.con_codigo ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("P").append("' then rpg.pac_codigo ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("U").append("' then rpg.ent_codigo ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("F").append("' then rpg.ent_codigo ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("C").append("' then rpg.ent_codigo ");
                buf.append("   when rpg.rpg_tipocadastro = '").append("R").append("' then rpg.ent_codigo ");
                buf.append("   else rpg.ent_codigo ");
                buf.append(" end as codigoCadastro, ");
                // The party columns below pick whichever code the title has, patient first, then
                // entity, else agreement, without looking at rpg_tipocadastro. In the title
                // layouts the grid takes these columns from pegaDadosCadastro instead, which
                // chooses the table by rpg_tipocadastro.
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_nome ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_fantasia ");
                buf.append("   else con.con_fantasia ");
                buf.append(" end as fantasiaCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_nomesocial ");
                buf.append("   else '' ");
                buf.append(" end as nomeSocialPaciente, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_nome ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_razaosocial ");
                buf.append("   else con.con_razao ");
                buf.append(" end as razaoSocialCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_fone ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_fone ");
                buf.append("   else con.con_fone ");
                buf.append(" end as foneCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_numeroendereco ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_numeroendereco ");
                buf.append("   else con.con_numeroendereco ");
                buf.append(" end as numeroEnderecoCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_endereco ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_endereco ");
                buf.append("   else con.con_endereco ");
                buf.append(" end as enderecoCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_tipologradouroendereco ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_tipologradouroendereco ");
                buf.append("   else con.con_tipologradouroendereco ");
                buf.append(" end as tipoLogradouroCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_fax ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_fax ");
                buf.append("   else con.con_fax ");
                buf.append(" end as faxCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_complemento ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_complemento ");
                buf.append("   else con.con_complemento ");
                buf.append(" end as complementoCadastro, ");
                buf.append(" case ");
                buf.append("   when rpg.pac_codigo is not null then pac.pac_cep ");
                buf.append("   when rpg.ent_codigo is not null then ent.ent_cep ");
                buf.append("   else con.con_cep ");
                buf.append(" end as cepCadastro ");
            }
            // Cash-entry columns for TIPO_BAIXA_PAGAMENTOS. lcx_valortotal is signed by lcx_tipo,
            // C positive and anything else negative, with null counted as zero, so a settlement
            // row without a cash entry shows 0 rather than null.
            if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
            {
                buf.append(" , ");
                buf.append(" lcx.lcx_codigo as codigoLancamento, ");
                buf.append(" lcx.lcx_datahora as dataHoraLancamento, ");
                buf.append(" lcx.lcx_tipo as tipoLancamento, ");
                buf.append(" COALESCE(lcx.lcx_valor, 0) as valorLancamento, ");
                buf.append(" lcx.lcx_banco as bancoLancamento, ");
                buf.append(" lcx.lcx_agencia as agenciaLancamento, ");
                buf.append(" lcx.lcx_documento as documentoLancamento, ");
                buf.append(" lcx.lcx_obs as observacaoLancamento, ");
                buf.append(" lcx.lcx_tipodocumento as tipoDocumentoLancamento, ");
                buf.append(" lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
                buf.append(" lcx.lcx_nrcheque as numeroChequeLancamento, ");
                buf.append(" lcx.lcx_validadecartao as validadeCartaoLancamento, ");
                buf.append(" lcx.lcx_nrcartao as numeroCartaoLancamento, ");
                buf.append(" lcx.lcx_situacao as situacaoLancamento, ");
                buf.append(" lcx.lcx_cartaocredito as cartaoCreditoLancamento, ");
                buf.append(" lcx.lcx_conta as contaBancoLancamento, ");
                buf.append(" lcx.lcx_conciliacao as dataConciliacaoLancamento, ");
                buf.append(" lcx.lcx_vencimento as dataVencimentoLancamento, ");
                buf.append(" lcx.lcx_competencia as dataCompetenciaLancamento, ");
                buf.append(" lcx.usr_codcancelado as usuarioCancelamentoLancamento, ");
                buf.append(" lcx.lcx_datacancelado as dataCancelamentoLancamento, ");
                buf.append(" lcx.cco_reduzido as contaLancamento, ");
                buf.append(" usuariocancela.usr_nome as nomeUsuarioCancelamentoLancamento, ");
                buf.append(" lcx.est_codigo as codigoEstacaoLancamento, ");
                buf.append(" estacoes.est_descricao as descricaoEstacaoLancamento, ");
                buf.append(" conta.cco_reduzido as codigoReduzidoConta, ");
                buf.append(" conta.cco_conta as contaConta, ");
                buf.append(" conta.cco_titular as titularConta,");
                buf.append(" usrlancto.usr_codigo as codigoUsuarioLancamento, ");
                buf.append(" usrlancto.usr_nome as nomeUsuarioLancamento, ");
                buf.append(" motivo.mov_codigo as codigoMotivoCancelamento, ");
                buf.append(" '' as nomeSocialPaciente, ");
                buf.append(" motivo.mov_descricao as descricaoMotivoCancelamento, ");
                buf.append(" lcx.lcx_descricaocancelado as descricaoCancelamentoLancamento, ");
                buf.append(" historico.hpa_codigo as codigoHistoricoPadrao, ");
                buf.append(" historico.hpa_descricao as descricaoHistoricoPadrao, ");
                buf.append(" lcx.lcx_descricaohistorico as descricaoHistoricoUsuario, ");
                buf.append(" COALESCE(lcx.lcx_valortotal, 0) as valorTotalLancamento, ");
                buf.append(" CASE WHEN lcx.lcx_tipo = 'C' THEN COALESCE(lcx.lcx_valortotal, 0) ELSE COALESCE(lcx.lcx_valortotal, 0) * (-1) END as valorTotalLancamentoComSinal, ");
                buf.append(" COALESCE(lcx.lcx_valormulta, 0) as valorMultaLancamento, ");
                buf.append(" COALESCE(lcx.lcx_percentualmulta, 0) as percentualMultaLancamento, ");
                buf.append(" COALESCE(lcx.lcx_valorjuro, 0) as valorJuroLancamento, ");
                buf.append(" COALESCE(lcx.lcx_percentualjuro, 0) as percentualJuroLancamento, ");
                buf.append(" COALESCE(lcx.lcx_valoracrescimo, 0) as valorAcrescimoLancamento, ");
                buf.append(" COALESCE(lcx.lcx_percentualacrescimo, 0) as percentualAcrescimoLancamento, ");
                buf.append(" COALESCE(lcx.lcx_valordesconto, 0) as valorDescontoLancamento, ");
                buf.append(" COALESCE(lcx.lcx_percentualdesconto, 0) as percentualDescontoLancamento ");
            }
            // Main table; motCancBaixa adds the settlement's cancellation reason when it has one,
            // matched within the same branch.
            buf.append(" from baixa a ");
            buf.append(" left join motivoscancelamentos motCancBaixa on (a.fil_codigo = motCancBaixa.fil_codigo and a.mov_codigo = motCancBaixa.mov_codigo) ");
            // Title layouts give one row per settled title of the settlement. Because the join to
            // receberpagar is inner and requires rpg_situacao Q, titles in other situations are
            // left out and a settlement with no title in situation Q produces no row.
            if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append(" left join baixareceberpagar brp on (a.fil_codigo = brp.fil_codigo and a.bxa_codigo = brp.bxa_codigo) ");
                buf.append(" join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and rpg.rpg_situacao = '").append("Q").append("') ");
                buf.append(" left join usuario usuariocancela on rpg.usr_codcancelado = usuariocancela.usr_codigo ");
                buf.append(" left join usuario usrrecpag on rpg.usr_codigo = usrrecpag.usr_codigo ");
                buf.append(" left join series ser on (rpg.fil_codigo = ser.fil_codigo and rpg.ser_codigo = ser.ser_codigo) ");
                buf.append(" left join entidade ent on (rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo) ");
                buf.append(" left join convenios con on (rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) ");
                buf.append(" left join paciente pac on (rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo) ");
                // notafiscal supplies the tax values used in the tax sum of titles that reference
                // a fiscal note.
                buf.append(" left join notafiscal nfi on (rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo) ");
            }
            // TIPO_BAIXA_PAGAMENTOS gives one row per cash entry of the settlement; all joins are
            // left joins, so a settlement without entries still yields one row with null entry
            // columns.
            if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
            {
                buf.append(" left join baixalanctocaixa blc on (a.fil_codigo = blc.fil_codigo and a.bxa_codigo = blc.bxa_codigo) ");
                buf.append(" left join lanctocaixa lcx on (blc.fil_codigo = lcx.fil_codigo and blc.est_codigo = lcx.est_codigo and blc.lcx_codigo = lcx.lcx_codigo) ");
                buf.append(" left join usuario usuariocancela on lcx.usr_codcancelado = usuariocancela.usr_codigo ");
                buf.append(" left join motivoscancelamentos motivo on (lcx.fil_codigo = motivo.fil_codigo and lcx.mov_codigo = motivo.mov_codigo) ");
                buf.append(" left join historicopadrao historico on (lcx.fil_codigo = historico.fil_codigo and lcx.hpa_codigo = historico.hpa_codigo) ");
                buf.append(" left join estacoes on lcx.est_codigo = estacoes.est_codigo ");
                buf.append(" left join contacorrente conta on (lcx.fil_codigo = conta.fil_codigo and lcx.cco_reduzido = conta.cco_reduzido) ");
                buf.append(" left join usuario usrlancto on lcx.usr_codigo = usrlancto.usr_codigo ");
            }
            // These joins reach the planoconta rows of the settlement's cash entries and multiply
            // each title row by the number of matches; the GROUP BY from getAgrupamento folds them
            // back into one row per settlement and title with aggregated lists.
            if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append(" left join baixalanctocaixa blc on (a.fil_codigo = blc.fil_codigo and a.bxa_codigo = blc.bxa_codigo) ");
                buf.append(" left join lanctocaixaplanoconta lpl on (blc.fil_codigo = lpl.fil_codigo and blc.lcx_codigo = lpl.lcx_codigo and blc.est_codigo = lpl.est_codigo) ");
                buf.append(" left join planoconta plc on (lpl.fil_codigo = plc.fil_codigo and lpl.plc_reduzido = plc.plc_reduzido) ");
            }
            // Branch, city and bairro of the settlement's branch, feeding the header columns; all
            // left joins, so a branch without city or bairro still keeps its rows.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The WHERE always starts with the branch condition, so every later filter can simply
            // begin with "and".
            buf.append(" where a.fil_codigo ");
            // Filial
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            // With no branch selected the default branch is written into the SQL; otherwise one
            // placeholder per selected code. Example: codes 1 and 3 give "in (?, ?)" and add "1"
            // and "3" to parametros.
            if (filiais==null || filiais.length==0)
            {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }
            else
            {
                buf.append(" in (");
                for (int i=0;i<filiais.length;i++)
                {
                    buf.append("?");
                    parametros.add(filiais[i]);
                    if (i<filiais.length-1)
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Usuário

            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            // A null selection means no user filter; otherwise one placeholder per code, matched
            // against a.usr_codigo.
            if (usuario!=null)
            {
                buf.append(" and a.usr_codigo in (");
                for (int i=0;i<usuario.length;i++)
                {
                    buf.append("?");
                    parametros.add(usuario[i]);
                    if (i<usuario.length-1)
                    {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            // Agreement, entity and patient selections are joined with OR, so a title matching any
            // selected party qualifies. bufUsuario is built apart so the chain is appended after a
            // single "and" only when at least one list was selected.
            if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                StringBuilder bufUsuario = new StringBuilder();
                if (convenio!=null)
                {
                    bufUsuario.append(" rpg.con_codigo in (");
                    for (int i=0;i<convenio.length;i++)
                    {
                        bufUsuario.append("?");
                        parametros.add(convenio[i]);
                        if (i<convenio.length-1)
                        {
                            bufUsuario.append(", ");
                        }
                    }
                    bufUsuario.append(")");
                }

                if (entidade!=null)
                {
                    // The " or " separator is written only when an earlier list already wrote
                    // something, so the chain never starts with an operator.
                    if (bufUsuario.length()>0)
                    {
                        bufUsuario.append(" or ");
                    }
                    bufUsuario.append(" rpg.ent_codigo in (");

                    for (int i=0;i<entidade.length;i++)
                    {
                        bufUsuario.append("?");
                        parametros.add(entidade[i]);

                        if (i<entidade.length-1)
                        {
                            bufUsuario.append(", ");
                        }
                    }
                    bufUsuario.append(")");
                }

                if (paciente!=null)
                {
                    if (bufUsuario.length()>0)
                    {
                        bufUsuario.append(" or ");
                    }
                    bufUsuario.append(" rpg.pac_codigo in (");

                    for (int i=0;i<paciente.length;i++)
                    {
                        bufUsuario.append("?");
                        parametros.add(paciente[i]);
                        if (i<paciente.length-1)
                        {
                            bufUsuario.append(", ");
                        }
                    }
                    bufUsuario.append(")");
                }
                if (bufUsuario.length()>0)
                {
                    buf.append(" and ").append(bufUsuario.toString());
                }
            }

            // Data inicial e final

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
            {
                // Date bounds compare the day part of bxa_datahora, so a settlement made late on
                // the final day is still included; the date is written into the text as an
                // MM/dd/yyyy literal rather than bound as a parameter.
                buf.append(" and cast(a.bxa_datahora as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
            {
                buf.append(" and cast(a.bxa_datahora as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }

            // Valor inicial e final

            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL)))
            {
                // Value bounds apply to bxa_valortotal, the unsigned settlement total, and are
                // bound as parameters in this order after the party codes.
                buf.append(" and a.bxa_valortotal >= ? ");
                parametros.add(getFiltroTexto(FILTRO_VALOR_INICIAL));
            }

            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL)))
            {
                buf.append(" and a.bxa_valortotal <= ? ");
                parametros.add(getFiltroTexto(FILTRO_VALOR_FINAL));
            }

            // Qtde títulos

            if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_QTDE_TITULOS)))
            {
                // Exact match on the settlement's title count, bound as the last parameter.
                buf.append(" and a.bxa_quantidadetitulos = ? ");
                parametros.add(getFiltroNumero(FILTRO_QTDE_TITULOS));
            }

            // Situação

            if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1]))
            {
                // "Exceto Estornada" keeps settlements in situation Q or A.
                buf.append(" and a.bxa_situacao IN ('").append("Q").append("', '").append("A").append("') ");
            }

            // At most one of indices 2 to 4 matches, each restricting to its own code; "Todas"
            // matches none of these tests and leaves the situation open.
            if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2]))
            {
                buf.append(" and a.bxa_situacao = '").append("Q").append("' ");
            }
            else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3]))
            {
                buf.append(" and a.bxa_situacao = '").append("A").append("' ");
            }
            else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[4]))
            {
                buf.append(" and a.bxa_situacao = '").append("E").append("' ");
            }

            // Tipo Baixa

            if (getFiltroCombo(FILTRO_TIPO_BAIXA).equals(TIPOBAIXA[1]))
            {
                // Restricts to C or D according to the type combo; "Todas" adds nothing.
                buf.append(" and a.bxa_tipo = '").append("C").append("' ");
            }
            else if (getFiltroCombo(FILTRO_TIPO_BAIXA).equals(TIPOBAIXA[2]))
            {
                buf.append(" and a.bxa_tipo = '").append("D").append("' ");
            }
            // The GROUP BY has to come before the ORDER BY and is appended only in the layout that
            // selects array_agg.
            if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append(getAgrupamento());
            }
            if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                // The title-and-payment layout orders by branch, type and settlement code; the
                // others by branch, settlement day and type. The chosen settlement order always
                // follows, and the title and cash-entry layouts then add their chosen secondary
                // order and the row code as a final tie-breaker.
                buf.append(" order by a.fil_codigo, a.bxa_tipo, a.bxa_codigo ");
            }
            else
            {
            buf.append(" order by a.fil_codigo, cast(a.bxa_datahora as date), a.bxa_tipo ");
            }
            // The combo index is used directly as an index into the column array, so combo labels
            // and array positions must match.
            buf.append(" , ").append(CAMPOSBANCO_ORDEM[getFiltroComboIndice(FILTRO_ORDEM)]);

            if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
            {
                buf.append(" , ").append(CAMPOSBANCO_ORDEM_RECPAG[getFiltroComboIndice(FILTRO_ORDEM_RECPAG)]).append(" , rpg.rpg_codigo ");
            }
            else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
            {
                buf.append(" , ").append(CAMPOSBANCO_ORDEM_LANCTO[getFiltroComboIndice(FILTRO_ORDEM_LANCTO)]).append(" , lcx.lcx_codigo ");
            }

            // Placeholders are bound in list order starting at 1, each with Types.OTHER instead of
            // a typed setter.
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            for (int i=0;i<parametros.size();i++)
            {
                ps.setObject(i + 1, parametros.get(i), Types.OTHER);
            }
            rs = ps.executeQuery();
            // An empty result goes straight to the no-data message; otherwise the first row is
            // already current, hence the do-while below.
            if (rs.next())
            {
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do
                {
                    // One array per result row, positioned like campos; entries the loop does not
                    // set stay null until pegaDadosCadastro or the payment pass fills them.
                    Object[] o = new Object[campos.length];
                    for (int i=0;i<campos.length;i++)
                    {
                        // Coded columns are replaced by their Tipos descriptions. tipoBaixa is
                        // converted only in the array, and its raw code stays readable from rs,
                        // which the branches below rely on to test for D.
                        if (campos[i].equals("dataBaixa"))
                        {
                            o[i] = Funcoes.formataData("dd/MM/yyyy", rs.getDate(campos[i]));
                        }
                        else if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro"))
                        {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("situacaoBaixa"))
                        {
                            o[i] = Tipos.tipoSituacaoBaixa(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoReceberPagar"))
                        {
                            o[i] = Tipos.tipoReceberPagar(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoDocumentoReceberPagar"))
                        {
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("situacaoReceberPagar"))
                        {
                            o[i] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoCadastroReceberPagar"))
                        {
                            o[i] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoLancamento"))
                        {
                            o[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoDocumentoLancamento"))
                        {
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento"))
                        {
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("situacaoLancamento"))
                        {
                            o[i] = Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("tipoBaixa"))
                        {
                            o[i] = Tipos.tipoBaixa(rs.getString(campos[i]));
                        }
                        else if (campos[i].equals("valorSomatorioBaixaComSinal"))
                        {
                            // Settlement total divided by its title count, rounded with ROUND at
                            // the scale of valorTotalBaixa, then negated for D settlements.
                            // Example: 300.00 over 3 titles gives 100.00 on each row, or -100.00
                            // for a D settlement.
                            o[i] = rs.getBigDecimal("valorTotalBaixa").divide(rs.getBigDecimal("qtdeTitulosBaixa") == null ? BigDecimal.ONE : rs.getBigDecimal("qtdeTitulosBaixa"), ROUND);
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D"))
                            {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal(-1));
                            }
                        }
                        else if (campos[i].equals("valorImpostosReceberPagarComSinal"))
                        {
                            // The SQL gives the tax sum unsigned; a D settlement turns it negative
                            // and a C settlement keeps it positive.
                            o[i] = rs.getBigDecimal("valorImpostosReceberPagarComSinal");
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D"))
                            {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal(-1));
                            }
                        }
                        else if (campos[i].equals("valorImpostosReceberPagar"))
                        {
                            o[i] = rs.getBigDecimal("valorImpostosReceberPagar");
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D"))
                            {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal(-1));
                            }
                        }
                        else if (campos[i].equals("valorReceberPagarComImpostoComSinal"))
                        {
                            // For C settlements this is the signed title value alone; for D
                            // settlements the tax is subtracted as well. Example: a non-R title of
                            // 100.00 with 10.00 of tax in a D settlement gives -100.00 plus
                            // -10.00, that is -110.00.
                            o[i] = rs.getBigDecimal("valorReceberPagarComSinal");
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D"))
                            {
                                o[i] = ((BigDecimal) o[i]).add(rs.getBigDecimal("valorImpostosReceberPagarComSinal").multiply(new BigDecimal(-1)));
                            }
                        }
                        else if (campos[i].equals("dataPagamento") || campos[i].equals("jurosPagamento") || campos[i].equals("descontoPagamento") ||
                                campos[i].equals("valorPagamento") || campos[i].equals("jurosSomatorioPagamento") ||
                                campos[i].equals("impostosSomatorioPagamento") || campos[i].equals("impostosSomatorioPagamentoComSinal") ||
                                campos[i].equals("impostosPagamento") || campos[i].equals("impostosPagamentoComSinal") ||
                                campos[i].equals("descontoSomatorioPagamento") || campos[i].equals("valorSomatorioPagamentoComSinal")
                                || campos[i].equals("valorPagamentoComSinal") || campos[i].equals("detalheTodosPagamentos")
                                || campos[i].equals("valorTotalBaixaComImpostos")
                                || campos[i].equals("valorReceberPagarSomatorioComSinal")
                                || campos[i].equals("valorTituloPagamentoComSinal"))
                        {
                            // os campos de pagamento são preenchidos depois
                        }
                        else
                        {
                            // Any other column is read by its alias, except party columns in the
                            // title layouts, which pegaDadosCadastro writes once this column loop
                            // ends.
                            boolean campoCadastro = false;
                            if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
                            {
                                for (int j=0;j<CAMPOSCADASTRO.length;j++)
                                {
                                    if (campos[i].equals(CAMPOSCADASTRO[j]))
                                    {
                                        campoCadastro = true;
                                        break;
                                    }
                                }
                            }
                            if (!campoCadastro)
                            {
                                // The planoconta lists are in campos for both title layouts but
                                // selected only in TIPO_BAIXA_TITULOS_PAGAMENTOS; reading them by
                                // name in TIPO_BAIXA_TITULOS would ask for a column absent from
                                // the result and throw, so they stay null there.
                                if (tipoRelatorio!=TIPO_BAIXA_TITULOS_PAGAMENTOS
                                        && (campos[i].equalsIgnoreCase("codigosPlanoContas") 
                                        || campos[i].equalsIgnoreCase("contasPlanoContas") 
                                        || campos[i].equalsIgnoreCase("descricoesPlanoContas")) ){
                                   // não executa o rs.getObject(campos[i])
                                }
                                else{
                                o[i] = rs.getObject(campos[i]);
                                }
                            }
                        }

                    }
                    if (tipoRelatorio==TIPO_BAIXA_TITULOS || tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
                    {
                        // Fills the party columns of this same array from the table chosen by the
                        // raw tipoCadastroReceberPagar code, using st2; a null code leaves them
                        // null. getInt returns 0 for a null codigoCadastro, so the lookup then
                        // runs with 0 as the key.
                        pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastroReceberPagar"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
                    }
                    // addLine receives the array only after the party data is in place.
                    modelo.addLine(o);
                }
                while (rs.next());
                // Second pass for TIPO_BAIXA_TITULOS_PAGAMENTOS: for each grid row, one query
                // lists the cash entries of that row's settlement and the totals are written back
                // into the payment columns. Rows of the same settlement run the same query and get
                // the same totals.
                if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
                {
                    for (int i=0;i<modelo.getRowCount();i++)
                    {
                        // buf is reused for each row's query, so it is emptied first.
                        buf.delete(0, buf.length());
                        buf.append(" select lcx.lcx_vencimento as dataPagamento ");
                        buf.append("       ,lcx.lcx_tipopagamento as tipoPagamento ");
                        buf.append("       ,lcx.lcx_tipo as tipo ");
                        buf.append("       , conta.cco_conta as contaConta ");
                        buf.append("       , conta.cco_titular as titularConta ");
                        buf.append("       ,COALESCE(lcx.lcx_valorjuro, 0) as jurosPagamento ");
                        buf.append("       ,COALESCE(lcx.lcx_valordesconto, 0) as descontoPagamento ");
                        buf.append("       ,COALESCE(lcx.lcx_valortotal, 0) as valorPagamento ");
                        buf.append("       ,CASE WHEN lcx.lcx_tipo = '").append("C").append("' THEN");
                        buf.append("             COALESCE(lcx.lcx_valortotal, 0) ");
                        buf.append("        ELSE ");
                        buf.append("             COALESCE(lcx.lcx_valortotal, 0) * (-1) ");
                        buf.append("        END as valorPagamentoComSinal, ");
                        // This subselect depends only on the settlement, not on the cash entry, so
                        // each entry row carries the same tax total of the settlement's Q titles
                        // and the loop below adds it once per entry. Example: two entries and
                        // 10.00 of title tax give impostosPagamento 20.00.
                        buf.append("       (select sum(COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0)) ");
                        buf.append("                   from baixa bxa ");
                        buf.append("                   join baixareceberpagar brp on (bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo) ");
                        buf.append("                   join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and rpg.rpg_situacao ='").append("Q").append("') ");
                        // Branch and settlement codes are taken from the current grid row, as
                        // loaded by the main query, and written into the SQL text.
                        buf.append("                   where bxa.fil_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoFilialBaixa")));
                        buf.append("                     and bxa.bxa_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoBaixa")));
                        buf.append("        ) as impostosPagamento, ");
                        buf.append("       (select sum(COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0)) ");
                        buf.append("                   from baixa bxa ");
                        buf.append("                   join baixareceberpagar brp on (bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo) ");
                        buf.append("                   join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and rpg.rpg_situacao ='").append("Q").append("') ");
                        buf.append("                   where bxa.fil_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoFilialBaixa")));
                        buf.append("                     and bxa.bxa_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoBaixa")));
                        buf.append("        )  as impostosPagamentoComSinal ");
                        // Inner joins: a cash entry without a matching contacorrente row is left
                        // out of the totals and of the detail text.
                        buf.append("   from lanctocaixa lcx ");
                        buf.append("   join baixalanctocaixa blc on blc.fil_codigo = lcx.fil_codigo ");
                        buf.append("                            and blc.lcx_codigo = lcx.lcx_codigo ");
                        buf.append("                            and blc.est_codigo = lcx.est_codigo ");
                        buf.append("   join contacorrente conta on  lcx.fil_codigo = conta.fil_codigo ");
                        buf.append("                            and lcx.cco_reduzido = conta.cco_reduzido ");
                        buf.append("  where blc.fil_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoFilialBaixa")));
                        buf.append("    and blc.bxa_codigo =\n ").append(modelo.getValueAt(i, modelo.findColumn("codigoBaixa")));
                        // try/finally closes this row's result set before the next iteration
                        // assigns rs again.
                        try
                        {
                            rs = st.executeQuery(buf.toString());
                            StringBuilder dataPagamento = new StringBuilder();
                            // Running totals start at zero with CASAS decimals, and most additions
                            // below are rescaled with ROUND; valorTituloPagamentoComSinal is added
                            // to without rescaling.
                            BigDecimal jurosPagamento = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal descontoPagamento = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal impostosPagamento = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal impostosPagamentoComSinal = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal valorPagamento = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal valorPagamentoComSinal = BigDecimal.ZERO.setScale(CASAS, ROUND);

                            BigDecimal valorTotalBaixaComImpostos = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal valorTotalBaixa = BigDecimal.ZERO.setScale(CASAS, ROUND);
                            BigDecimal valorTituloPagamentoComSinal = BigDecimal.ZERO.setScale(CASAS, ROUND);

                            // Starts from the settlement's signed total already in the grid row;
                            // the taxes of C entries are added to it after the loop.
                            valorTotalBaixa = valorTotalBaixa.add((BigDecimal) modelo.getValueAt(i, modelo.findColumn("valorTotalBaixaComSinal")));
                            valorTotalBaixaComImpostos = valorTotalBaixaComImpostos.add(valorTotalBaixa);

                            StringBuilder detalheTodosPagamentos = new StringBuilder();
                            detalheTodosPagamentos.delete(0, detalheTodosPagamentos.length());
                            while (rs.next())
                            {
                                // Payment due dates joined by single spaces, in result order.
                                dataPagamento.append(dataPagamento.length() > 0 ? " " : "").append(Funcoes.formataData("dd/MM/yyyy",rs.getDate("dataPagamento")));
                                jurosPagamento = jurosPagamento.add(rs.getBigDecimal("jurosPagamento")).setScale(CASAS, ROUND);
                                descontoPagamento = descontoPagamento.add(rs.getBigDecimal("descontoPagamento")).setScale(CASAS, ROUND);
                                impostosPagamento = impostosPagamento.add(rs.getBigDecimal("impostosPagamento")).setScale(CASAS, ROUND);
                                valorPagamento = valorPagamento.add(rs.getBigDecimal("valorPagamento")).setScale(CASAS, ROUND);
                                valorPagamentoComSinal = valorPagamentoComSinal.add(rs.getBigDecimal("valorPagamentoComSinal")).setScale(CASAS, ROUND);
                                
                                // Only 'C' lançamentos add to impostosPagamentoComSinal. For other
                                // types the raw subselect value goes only into
                                // valorTituloPagamentoComSinal. valorTituloPagamentoComSinal adds
                                // this row's values, not the running totals.
                                if(rs.getString("tipo").equalsIgnoreCase("C")) {
                                    impostosPagamentoComSinal = impostosPagamentoComSinal.add(rs.getBigDecimal("impostosPagamentoComSinal")).setScale(CASAS, ROUND);
                                    valorTituloPagamentoComSinal = valorTituloPagamentoComSinal.add(rs.getBigDecimal("valorPagamentoComSinal")).add(rs.getBigDecimal("impostosPagamentoComSinal"));
                                }
                                else {
                                   valorTituloPagamentoComSinal = valorTituloPagamentoComSinal.add(rs.getBigDecimal("valorPagamentoComSinal")).add(rs.getBigDecimal("impostosPagamentoComSinal"));
                                }
                                
                                // Each entry adds a bracketed item, and items are separated by " ,
                                // ": date as dd/MM/yy, the value formatted by Funcoes, the payment
                                // type description in parentheses, then the account.
                                if (detalheTodosPagamentos.length() > 0)
                                {
                                    detalheTodosPagamentos.append(" , ");
                                }
                                detalheTodosPagamentos.append("[");
                                detalheTodosPagamentos.append(Funcoes.formataData("dd/MM/yy", rs.getDate("dataPagamento"))).append(" - ");
                                detalheTodosPagamentos.append(Funcoes.formataDecimal(rs.getBigDecimal("valorPagamento").setScale(CASAS, ROUND).doubleValue())).append(" (");                                
                                detalheTodosPagamentos.append(Tipos.tipoPagamento(rs.getString("tipoPagamento"))).append(") - ");
                                detalheTodosPagamentos.append("Conta: ").append(rs.getString("contaConta"));
                                detalheTodosPagamentos.append("]");
                            }
                            // Example: a C settlement with valorTotalBaixaComSinal 500.00 and one
                            // C entry whose tax subselect is 20.00 gives 520.00; a D entry
                            // contributes nothing to this figure.
                            valorTotalBaixaComImpostos = valorTotalBaixaComImpostos.add(impostosPagamentoComSinal).setScale(CASAS, ROUND);
                            
                            // The date and detail builders are stored in the model as
                            // StringBuilder objects, not converted to String.
                            modelo.setValueAt(dataPagamento, i, modelo.findColumn("dataPagamento"));

                            modelo.setValueAt(jurosPagamento, i, modelo.findColumn("jurosPagamento"));
                            // Each Somatorio column is its total divided by the row's title count,
                            // or by one when that cell is null; the cell is cast to Integer.
                            // Example: 30.00 of interest over 3 titles stores 10.00 on each of the
                            // 3 rows, and summing them gives 30.00 again.
                            modelo.setValueAt(jurosPagamento.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null
                                    ? BigDecimal.ONE : new BigDecimal((Integer) modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))), ROUND), i, modelo.findColumn("jurosSomatorioPagamento"));

                            modelo.setValueAt(descontoPagamento, i, modelo.findColumn("descontoPagamento"));
                            modelo.setValueAt(descontoPagamento.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null
                                    ? BigDecimal.ONE : new BigDecimal((Integer) modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))), ROUND), i, modelo.findColumn("descontoSomatorioPagamento"));

                            modelo.setValueAt(impostosPagamento, i, modelo.findColumn("impostosPagamento"));
                            modelo.setValueAt(impostosPagamentoComSinal, i, modelo.findColumn("impostosPagamentoComSinal"));
                            modelo.setValueAt(impostosPagamentoComSinal.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null
                                    ? BigDecimal.ONE : new BigDecimal((Integer) modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))), ROUND), i, modelo.findColumn("impostosSomatorioPagamentoComSinal"));

                            modelo.setValueAt(valorPagamento, i, modelo.findColumn("valorPagamento"));
                            modelo.setValueAt(valorPagamentoComSinal, i, modelo.findColumn("valorPagamentoComSinal"));
                            modelo.setValueAt(valorPagamentoComSinal.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null
                                    ? BigDecimal.ONE : new BigDecimal((Integer) modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))), ROUND), i, modelo.findColumn("valorSomatorioPagamentoComSinal"));

                            modelo.setValueAt(detalheTodosPagamentos, i, modelo.findColumn("detalheTodosPagamentos"));

                            // valorReceberPagarSomatorioComSinal spreads
                            // valorTotalBaixaComImpostos the same way: 520.00 over 4 titles gives
                            // 130.00 per row.
                            modelo.setValueAt(valorTotalBaixaComImpostos, i, modelo.findColumn("valorTotalBaixaComImpostos"));
                            modelo.setValueAt(valorTotalBaixaComImpostos.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null
                                    ? BigDecimal.ONE : new BigDecimal((Integer) modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))), ROUND), i, modelo.findColumn("valorReceberPagarSomatorioComSinal"));

                            modelo.setValueAt(valorTituloPagamentoComSinal, i, modelo.findColumn("valorTituloPagamentoComSinal"));
                            
                        }
                        finally
                        {
                            // Closes this row's result set even when a read fails, before the
                            // exception reaches the outer catch.
                            if (rs != null)
                            {
                                rs.close();
                            }

                        }

                    }
                }
                // Each layout reads the report definition stored under its own access code, the
                // same code the form was registered with in the constructor.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                if (tipoRelatorio==TIPO_BAIXA)
                {
                    buf.append(getModuloAcesso(TIPO_BAIXA));
                }
                else if (tipoRelatorio==TIPO_BAIXA_TITULOS)
                {
                    buf.append(getModuloAcesso(TIPO_BAIXA_TITULOS));
                }
                else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
                {
                    buf.append(getModuloAcesso(TIPO_BAIXA_PAGAMENTOS));
                }
                else if (tipoRelatorio==TIPO_BAIXA_TITULOS_PAGAMENTOS)
                {
                    buf.append(getModuloAcesso(TIPO_BAIXA_TITULOS_PAGAMENTOS));
                }
                rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next())
                {
                    // The generator takes the local parameter impressoraRelatorio, shows a
                    // half-size preview inside panelCentro and, on close, empties the panel and
                    // enables print again.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Variables passed to the layout alongside the model, keyed by the filter
                    // constants.
                    Map<String, Object> var = new HashMap<>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_VALOR_INICIAL, getFiltroData(FILTRO_VALOR_INICIAL));
                    var.put(FILTRO_VALOR_FINAL, getFiltroData(FILTRO_VALOR_FINAL));
                    var.put(FILTRO_QTDE_TITULOS, getFiltroData(FILTRO_QTDE_TITULOS));
                    var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_TIPO_BAIXA, getFiltroCombo(FILTRO_TIPO_BAIXA));
                    if (tipoRelatorio==TIPO_BAIXA_TITULOS)
                    {
                        var.put(FILTRO_ORDEM_RECPAG, getFiltroCombo(FILTRO_ORDEM_RECPAG));
                    }
                    else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
                    {
                        var.put(FILTRO_ORDEM_LANCTO, getFiltroCombo(FILTRO_ORDEM_LANCTO));
                    }

                    // Selected branches become a comma-separated text; with none selected the
                    // default branch is used, matching the branch condition of the SQL.
                    buf.delete(0, buf.length());
                    if (filiais != null)
                    {
                        for (int i = 0; i < filiais.length; i++)
                        {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    if (buf.length() > 0)
                    {
                        var.put(FILTRO_FILIAL, buf.toString());
                    }
                    else
                    {
                        var.put(FILTRO_FILIAL, Variaveis.filialPadrao);
                    }

                    buf.delete(0, buf.length());

                    // Each multi-selection becomes a comma-separated text, empty when nothing was
                    // chosen.
                    if (usuario!=null)
                    {
                        for (int i=0;i<usuario.length;i++)
                        {
                            buf.append(usuario[i]);
                            if (i<usuario.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                     buf.delete(0, buf.length());
                    if (entidade!=null)
                    {
                        for (int i=0;i<entidade.length;i++)
                        {
                            buf.append(entidade[i]);
                            if (i<entidade.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ENTIDADE, buf.toString());
                    buf.delete(0, buf.length());
                    if (paciente!=null)
                    {
                        for (int i=0;i<paciente.length;i++)
                        {
                            buf.append(paciente[i]);
                            if (i<paciente.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_PACIENTE, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio!=null)
                    {
                        for (int i=0;i<convenio.length;i++)
                        {
                            buf.append(convenio[i]);
                            if (i<convenio.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (usuario!=null)
                    {
                        for (int i=0;i<usuario.length;i++)
                        {
                            buf.append(usuario[i]);
                            if (i<usuario.length-1)
                            {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                    // Runs the stored layout over the grid model with the variables; revalidate
                    // then refreshes panelCentro's layout.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                }
                else
                {
                    // No stored definition for this code: nothing is shown and print is enabled
                    // again.
                    habilitaBotaoImprimir(true);
                }
            }
            else
            {
                // No rows matched the filters, so the user is warned and print is enabled again.
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }

            // Releases the last result set, the prepared statement and st on the normal path.
            rs.close();
            ps.close();
            Conexao.fecharStatement(st);
        }
        catch (Exception ex)
        {
            // Any failure, SQL or otherwise, is shown to the user and print is enabled again so
            // another attempt can be made.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Copies one party's data into a row array: tipo selects the table (P reads paciente, O
     * convenios, anything else entidade) and filial and codigo select the row. Each CAMPOSCADASTRO
     * name that is also a grid column gets the value of the same alias; if no row is found the
     * array is left untouched.
     */
    private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        // A title without tipoCadastro gets no party data; its party columns stay null.
        if (tipo == null)
        {
            return;
        }

        if (tipo.equalsIgnoreCase("P"))
        {

            buf.append("select ");
            
            // Patients have a single name, so pac_nome fills both fantasiaCadastro and
            // razaoSocialCadastro; the other two queries return an empty nomeSocialPaciente.
            buf.append("\tpac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro, pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
            buf.append("\tpac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tpac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
            buf.append("\tpac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
            buf.append("from paciente pac ");
            buf.append("\tleft join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
            // filial and codigo are ints and are written directly into the SQL text.
            buf.append("where pac.fil_codigo = ").append(filial);
            buf.append(" and pac.pac_codigo = ").append(codigo);
        }
        else if (tipo.equalsIgnoreCase("O"))
        {
            buf.append("select ");
            buf.append("\tcon.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro, con.con_razao as razaoSocialCadastro,'' as nomeSocialPaciente, con.con_fone as foneCadastro, ");
            buf.append("\tcon.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tcon.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
            buf.append("\tcon.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");
            buf.append("from convenios con ");
            buf.append("\tleft join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
            buf.append("where con.fil_codigo = ").append(filial);
            buf.append(" and con.con_codigo = ").append(codigo);
        }
        else
        {
            buf.append("select ");
            buf.append("\tent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, ent.ent_razaosocial as razaoSocialCadastro,'' as nomeSocialPaciente, ent.ent_fone as foneCadastro, ");
            buf.append("\tent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
            buf.append("\tent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");
            buf.append("from entidade ent ");
            buf.append("\tleft join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
            buf.append("where ent.fil_codigo = ").append(filial);
            buf.append(" and ent.ent_codigo = ").append(codigo);
        }

        // Runs on the statement passed in, which imprimirPressionado keeps apart from the one
        // holding the main result.
        ResultSet rs = Conexao.executeQuery(st, buf);

        if (rs.next())
        {
            // rs.findColumn throws when an alias is absent rather than returning 0, so each of the
            // three queries must select every CAMPOSCADASTRO name; names for which
            // modelo.findColumn gives -1 are skipped.
            int pos = -1;
            for (String s : CAMPOSCADASTRO)
            {
                if (rs.findColumn(s) > 0 && modelo.findColumn(s) > -1)
                {
                    pos = modelo.findColumn(s);
                    // tipoLogradouroCadastro is stored as its Tipos description, as the main row
                    // loop does for the same column.
                    if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro"))
                    {
                        array[modelo.findColumn(s)] = Tipos.tipoLogradouroDescricao(rs.getString(modelo.getColumnName(pos)));
                    }
                    else
                    {
                        array[modelo.findColumn(s)] = rs.getObject(s);
                    }
                }
            }
        }
    }

    /**
     * Retorna o código de acesso do sistema para o relatório
     * @return Código de acesso em long do relatório
     */
    public static long getModuloAcesso(int tipoRelatorio)
    {

        // Only three layouts are tested; TIPO_BAIXA_TITULOS_PAGAMENTOS and any other value fall
        // through to the last code. Long.parseLong drops the leading zero, so only the numeric
        // value is kept.
        if (tipoRelatorio==TIPO_BAIXA)
        {
            return Long.parseLong("0851500100");
        }
        else if (tipoRelatorio==TIPO_BAIXA_TITULOS)
        {
            return Long.parseLong("0851600100");
        }
        else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
        {
            return Long.parseLong("0852100100");
        }

        return Long.parseLong("0851700100");
    }

    /**
     * Retorna o código de acesso para configuração para o relatório
     * @return Código de acesso em long para configuração
     */
    public static long getModuloConfigurar(int tipoRelatorio)
    {

        // Same mapping as getModuloAcesso with a separate code per layout for configuration; the
        // fall-through code covers TIPO_BAIXA_TITULOS_PAGAMENTOS and unknown values alike.
        if (tipoRelatorio==TIPO_BAIXA)
        {
            return Long.parseLong("0851500101");
        }
        else if (tipoRelatorio==TIPO_BAIXA_TITULOS)
        {
            return Long.parseLong("0851600101");
        }
        else if (tipoRelatorio==TIPO_BAIXA_PAGAMENTOS)
        {
            return Long.parseLong("0852100101");
        }

        return Long.parseLong("0851700101");
    }

    /**
     * GROUP BY for TIPO_BAIXA_TITULOS_PAGAMENTOS, whose SELECT mixes array_agg with plain columns.
     * Every non-aggregated expression there must be covered by columns listed here, so a column
     * added to that layout's SELECT needs its sources added too. It refers to the rpg, nfi, pac,
     * ent and con aliases, so it fits only the title joins, and it folds rows that differ only by
     * cash entry or planoconta row into one row per settlement and title.
     */
    public String getAgrupamento()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(" group by a.fil_codigo, ");
        buf.append("          a.bxa_codigo, ");
        buf.append("          a.bxa_datahora, ");
        buf.append("          a.bxa_quantidadetitulos, ");
        buf.append("          a.bxa_valortotal, ");
        buf.append("          a.bxa_valorjuros, ");
        buf.append("          a.bxa_valormultas, ");
        buf.append("          a.bxa_valoracrescimo, ");
        buf.append("          a.bxa_valordescontos, ");
        buf.append("          a.bxa_valortaxas, ");
        buf.append("          a.usr_codigo, ");
        buf.append("          a.usr_codcancelado, ");
        buf.append("          a.bxa_situacao, ");
        buf.append("          a.bxa_datacancelado, ");
        buf.append("          a.bxa_irrfvalor, ");
        buf.append("          a.bxa_issvalor, ");
        buf.append("          a.bxa_pisvalor, ");
        buf.append("          a.bxa_csllvalor, ");
        buf.append("          a.bxa_cofinsvalor, ");
        buf.append("          a.bxa_inssvalor, ");
        buf.append("          a.bxa_tipo, ");
        buf.append("          a.bxa_datahora, ");
        buf.append("          a.usr_codigo, ");
        buf.append("          motCancBaixa.mov_codigo, ");
        buf.append("          motCancBaixa.mov_descricao, ");
        buf.append("          a.bxa_descricaocancelamento, ");
        buf.append("          rpg.rpg_valortotal, ");
        buf.append("          rpg.rpg_valor, ");
        buf.append("          rpg.rpg_taxa, ");
        buf.append("          rpg.rpg_valoracrescimo, ");
        buf.append("          rpg.rpg_valordesconto, ");
        buf.append("          rpg.rpg_codigo, ");
        buf.append("          rpg.rpg_datahora, ");
        buf.append("          rpg.rpg_vencimento, ");
        buf.append("          rpg.rpg_competencia, ");
        buf.append("          rpg.rpg_tipojuros, ");
        buf.append("          rpg.rpg_tipo, ");
        buf.append("          rpg.rpg_tipodocumento, ");
        buf.append("          rpg.rpg_numerodocumento, ");
        buf.append("          rpg.rpg_parcela, ");
        buf.append("          rpg.rpg_codigodocumento, ");
        buf.append("          rpg.rpg_datadocumento, ");
        buf.append("          rpg.rpg_dataprocessamento, ");
        buf.append("          rpg.rpg_obs, ");
        buf.append("          rpg.rpg_tipocadastro, ");
        buf.append("          usrrecpag.usr_codigo, ");
        buf.append("          usrrecpag.usr_nome, ");
        buf.append("          usuariocancela.usr_codigo, ");
        buf.append("          usuariocancela.usr_nome, ");
        buf.append("          rpg.rpg_datacancelado, ");
        buf.append("          rpg.rpg_situacao, ");
        buf.append("          rpg.ser_codigo, ");
        buf.append("          ser.ser_descricao, ");
        buf.append("          rpg.rpg_valorjuro, ");
        buf.append("          rpg.rpg_valormulta, ");
        buf.append("          rpg.rpg_percentualmulta, ");
        buf.append("          rpg.rpg_percentualjuro, ");
        buf.append("          rpg.rpg_percentualacrescimo, ");
        buf.append("          rpg.rpg_percentualdesconto, ");
        buf.append("          rpg.rpg_irrfvalor, ");
        buf.append("          rpg.rpg_irrfpercentual, ");
        buf.append("          rpg.rpg_issvalor, ");
        buf.append("          rpg.rpg_isspercentual, ");
        buf.append("          rpg.rpg_pisvalor, ");
        buf.append("          rpg.rpg_pispercentual, ");
        buf.append("          rpg.rpg_csllvalor, ");
        buf.append("          rpg.rpg_csllpercentual, ");
        buf.append("          rpg.rpg_cofinsvalor, ");
        buf.append("          rpg.rpg_cofinspercentual, ");
        buf.append("          rpg.rpg_inssvalor, ");
        buf.append("          rpg.rpg_insspercentual, ");
        buf.append("          rpg.nfi_codigo, ");
        buf.append("          rpg.rpg_icmsvalor, ");
        buf.append("          rpg.rpg_ipivalor, ");
        buf.append("          nfi.nfi_irrfvalor, ");
        buf.append("          nfi.nfi_issvalor, ");
        buf.append("          nfi.nfi_pisvalor, ");
        buf.append("          nfi.nfi_csllvalor, ");
        buf.append("          nfi.nfi_cofinsvalor, ");
        buf.append("          nfi.nfi_issvalor, ");
        buf.append("          nfi.nfi_inssvalor, ");
        buf.append("          nfi.nfi_icmsvalor, ");
        buf.append("          nfi.nfi_ipivalor, ");
        buf.append("          rpg.con_codigo, ");
        buf.append("          rpg.pac_codigo, ");
        buf.append("          rpg.ent_codigo, ");
        buf.append("          pac.pac_nome, ");
        buf.append("          pac.pac_nomesocial, ");
        buf.append("          ent.ent_fantasia, ");
        buf.append("          con.con_fantasia, ");
        buf.append("          ent.ent_razaosocial, ");
        buf.append("          con.con_razao, ");
        buf.append("          pac.pac_fone, ");
        buf.append("          ent.ent_fone, ");
        buf.append("          con.con_fone, ");
        buf.append("          pac.pac_endereco, ");
        buf.append(" \t\t\t\t\tent.ent_numeroendereco, ");
        buf.append("          pac.pac_numeroendereco, ");
        buf.append("\t\t\t\t\tcon.con_numeroendereco, ");
        buf.append("\t\t\t\t\tent.ent_tipologradouroendereco, ");
        buf.append("\t\t\t\t\tpac.pac_tipologradouroendereco, ");
        buf.append("\t\t\t\t\tcon.con_tipologradouroendereco, ");
        buf.append("\t\t\t\t\tcon.con_numeroendereco, ");
        buf.append("          ent.ent_endereco, ");
        buf.append("          con.con_endereco, ");
        buf.append("          rpg.pac_codigo, ");
        buf.append("          pac.pac_fax, ");
        buf.append("          rpg.ent_codigo, ");
        buf.append("          ent.ent_fax, ");
        buf.append("          con.con_fax, ");
        // faxCadastro and complementoCadastro are output aliases of the SELECT, which PostgreSQL
        // also accepts as GROUP BY items.
        buf.append("          faxCadastro, ");
        buf.append("          rpg.pac_codigo, ");
        buf.append("          pac.pac_complemento, ");
        buf.append("          rpg.ent_codigo, ");
        buf.append("          ent.ent_complemento, ");
        buf.append("          con.con_complemento, ");
        buf.append("          complementoCadastro, ");
        buf.append("          rpg.pac_codigo, ");
        buf.append("          pac.pac_cep, ");
        buf.append("          rpg.ent_codigo, ");
        buf.append("          ent.ent_cep, ");
        buf.append("          con.con_cep, ");
        // Branch header columns, listed because the SELECT includes them without aggregation.
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
        return buf.toString();
    }
}
