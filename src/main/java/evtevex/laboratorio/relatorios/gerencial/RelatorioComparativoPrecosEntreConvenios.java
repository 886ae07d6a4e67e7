/*
 * Builds a printable comparison of exam prices under two selected convênios and shows it as a
 * previewed report inside the form's central panel. The constructor registers a filial filter and
 * a convênio filter and assembles the field list. imprimirPressionado then checks that exactly two
 * convênios were picked and loads the exam/material pairs of the chosen filiais. It prices each
 * pair once per convênio and feeds one row per pair into a ModeloGridTable. The print button is
 * re-enabled on each rejected selection, on an empty result and on errors; after a report is
 * shown, that happens only when its preview is closed.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelatorioComparativoPrecosEntreConvenios extends FrmRelPadrao {

    /**
     * Key of the filial filter; the same string is reused as the report parameter that receives
     * the selected filial codes.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Key of the convênio filter; also reused as the report parameter holding the two selected
     * convênio codes.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    /**
     * Report fields filled per exam row; valor and proibido come in pairs, one per convênio, and
     * diferencaValorExame holds convênio 2 minus convênio 1.
     */
    private final String[] CAMPOS_EXAME
            = {
                "codigoExame",
                "descricaoExame",
                "valorExameConvenio1",
                "valorExameConvenio2",
                "diferencaValorExame",
                "proibidoExameConvenio1",
                "proibidoExameConvenio2"};
    private final String[] CAMPOS_MATERIAL
            = {"codigoMaterial",
                "descricaoMaterial",
                "abreviaturaMaterial"};
    /**
     * Identification of both convênios; these values repeat on every row because each convênio is
     * loaded once per print.
     */
    private final String[] CAMPOS_CONVENIO
            = {"codigoConvenio1",
                "fantasiaConvenio1",
                "razaoSocialConvenio1",
                "cnpjConvenio1",
                "codigoConvenio2",
                "fantasiaConvenio2",
                "razaoSocialConvenio2",
                "cnpjConvenio2"};
    /**
     * Complete list of report fields: it starts with the filial fields and is extended in the
     * constructor, and its final order fixes the column order of the ModeloGridTable built in
     * imprimirPressionado.
     */
    private String[] campos = Constantes.CAMPOS_FILIAL;

    public RelatorioComparativoPrecosEntreConvenios() {
        montaBarraDescricao("Relatório comparativo de preços entre convênios",
                "Comparativo de tabelas de preços entre 2 convênios",
                "relatorios/rel_comparativo_tabelaprecos_entre_convenios.jpg");
        adicionaRelatorioListener(this);
        adicionaItemFiltro(
                FILTRO_FILIAL,
                "Filial",
                "filiais_postocoleta",
                "",
                1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // The convênio lookup is restricted to the default filial, matching the filial later
        // passed to ConvenioUtil.getDadosConvenios, even when other filiais are chosen in the
        // filial filter.
        adicionaItemFiltro(
                FILTRO_CONVENIO,
                "Convênio",
                "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        // Both permission codes come from the static getters, so the constructor and the layout
        // query use the same values.
        setModuloAcesso(getModuloAcesso());
        setModuloConfigurar(getModuloConfigurar());
        // The concatenation order (filial, exame, material, convênio) becomes the column order of
        // the configurator and of the grid model.
        campos = ArraysUtil.concatenar(campos, CAMPOS_EXAME);
        campos = ArraysUtil.concatenar(campos, CAMPOS_MATERIAL);
        campos = ArraysUtil.concatenar(campos, CAMPOS_CONVENIO);
        setCamposConfigurador(campos);
    }

    /**
     * Validates the selection, queries the exams, prices them for both convênios and shows the
     * report, all under the wait cursor and a splash message.
     */
    @Override
    public void imprimirPressionado() {

        // Codes of the selected convênios, where null means nothing was selected; index 0 becomes
        // convênio 1 and index 1 becomes convênio 2 throughout the report.
        String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        if (convenio == null) {
            Funcoes.mensagem(this, "O convênio deve ser informado.", Funcoes.MENSAGEM_AVISO);
            // The button is re-enabled on each rejected selection so the user can correct it and
            // try again.
            habilitaBotaoImprimir(true);
            return;
        }
        if (convenio.length == 1) {
            Funcoes.mensagem(this, "Selecione 2 convênios para comparação.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        if (convenio.length > 2) {
            Funcoes.mensagem(this, "Somente 2 convênios podem ser selecionados.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A single Statement serves the exam query, the convênio lookups and the layout query, so
        // it stays open until the finally block.
        Statement st = Conexao.getStatement();
        // Keyed by DadosExameConvenio.getChave(); insertion order keeps the query's sort order,
        // which becomes the row order of the report.
        LinkedHashMap<String, DadosExameConvenio> mapa = new LinkedHashMap<>();
        SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.exa_codigo as codigoExame ");
            buf.append("       ,exa.exa_descricao as descricaoExame ");
            buf.append("       ,mco.mco_codigo as codigoMaterial ");
            buf.append("       ,mco.mco_descricao as descricaoMaterial ");
            buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
            // These aliases are the names the row loop reads back from the ResultSet, so renaming
            // one here requires the matching change below.
            buf.append("       ,")
                    .append("filial.fil_codigo as codigoFilial, ")
                    .append("filial.fil_descricao as descricaoFilial, ")
                    .append("filial.fil_cnpj as cnpjFilial, ")
                    .append("filial.fil_endereco as enderecoFilial, ")
                    .append("filial.fil_complemento as complementoFilial, ")
                    .append("filial.fil_cep as cepFilial, ")
                    .append("filial.fil_fone as foneFilial, ")
                    .append("filial.fil_fax as faxFilial, ")
                    .append("filial.fil_razaosocial as razaoSocialFilial, ")
                    .append("filial.fil_cnes as CNESFilial, ")
                    .append("cidadefilial.cid_codigo as codigoCidadeFilial, ")
                    .append("cidadefilial.cid_nome as descricaoCidadeFilial, ")
                    .append("cidadefilial.cid_uf as estadoCidadeFilial,")
                    .append("bairrofilial.bai_codigo as codigoBairroFilial, ")
                    .append("bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("   from examematcoleta a ");
            buf.append("   join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            buf.append("   join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
            // Left joins keep exams whose filial, cidade or bairro row is missing; those columns
            // then come back as NULL.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ")
                    .append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ")
                    .append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            // Without a filial selection only the default filial is searched; for example,
            // selecting filiais 1 and 3 yields "where a.fil_codigo in (1, 3)".
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(filiais[i]);
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
            // Sorting by filial, exam and material defines the insertion order of the map and so
            // the order of report rows.
            buf.append(" order by a.fil_codigo, a.exa_codigo, a.mco_codigo ");

            splashMensagem.mostrar("Buscando exames " + (filiais.length > 1 ? "das filiais" : "da filial") + "...");
            ResultSet rsExame = Conexao.executeQuery(st, buf.toString());

            while (rsExame.next()) {
                DadosExameConvenio dados = new DadosExameConvenio();
                dados.codigoExame = rsExame.getString("codigoExame");
                dados.descricaoExame = rsExame.getString("descricaoExame");
                dados.codigoMaterial = rsExame.getInt("codigoMaterial");
                dados.descricaoMaterial = rsExame.getString("descricaoMaterial");
                dados.abreviaturaMaterial = rsExame.getString("abreviaturaMaterial");
                // getInt returns 0 for SQL NULL, so a filial or cidade missing from the left joins
                // yields code 0 here.
                dados.codigoFilial = rsExame.getInt("codigoFilial");
                dados.descricaoFilial = rsExame.getString("descricaoFilial");
                dados.cnpjFilial = rsExame.getString("cnpjFilial");
                dados.enderecoFilial = rsExame.getString("enderecoFilial");
                dados.complementoFilial = rsExame.getString("complementoFilial");
                dados.cepFilial = rsExame.getString("cepFilial");
                dados.foneFilial = rsExame.getString("foneFilial");
                dados.faxFilial = rsExame.getString("faxFilial");
                dados.razaoSocialFilial = rsExame.getString("razaoSocialFilial");
                dados.CNESFilial = rsExame.getString("cnesFilial");
                dados.codigoCidadeFilial = rsExame.getInt("codigoCidadeFilial");
                dados.descricaoCidadeFilial = rsExame.getString("descricaoCidadeFilial");
                dados.estadoCidadeFilial = rsExame.getString("estadoCidadeFilial");
                dados.codigoBairroFilial = rsExame.getString("codigoBairroFilial");
                dados.descricaoBairroFilial = rsExame.getString("descricaoBairroFilial");
                // Only the first row per key is kept; a later row with the same key is skipped
                // without another exam lookup.
                if (!mapa.containsKey(dados.getChave())) {
                    DadosExames d = ExameUtil.getDadosExame(String.valueOf(dados.codigoFilial), dados.codigoExame, dados.getDadosMaterial());
                    // Exams for which ExameUtil returns no data are left out, and their key stays
                    // unused, so a later row with the same key is looked up again.
                    if (d == null) {
                        continue;
                    }
                    dados.setDadosExameConvenio1(d);
                    // Convênio 2 works on a clone, so the two price calculations below act on
                    // separate DadosExames objects.
                    dados.setDadosExameConvenio2(d.clone());
                    mapa.put(dados.getChave(), dados);
                }
            }
            // rsExame is read to the end and closed before the Statement is reused, since running
            // another query on the same Statement closes its open ResultSet.
            Conexao.fecharResultSet(rsExame);

            // Resolves each field name to its model column once, so rows are filled by name
            // regardless of where a field sits in campos.
            HashMap<String, Integer> mapaColunasModelo = new HashMap<>();
            ModeloGridTable modelo = new ModeloGridTable(campos);
            for (int i = 0; i < campos.length; i++) {
                mapaColunasModelo.put(campos[i], modelo.findColumn(campos[i]));
            }

            if (!mapa.isEmpty()) {
                splashMensagem.setText("Calculando valores dos exames...");
                // Both convênios are loaded once for the default filial and reused for every exam;
                // a non-numeric code from the filter throws NumberFormatException, handled by the
                // catch block.
                DadosConvenios dadosConvenio1 = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(convenio[0]), st);
                DadosConvenios dadosConvenio2 = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(convenio[1]), st);
                for (DadosExameConvenio dados : mapa.values()) {
                    // The return code is kept only to derive the forbidden flag, while the price
                    // is read afterwards from the DadosExames passed in. The method code is parsed
                    // to Integer, so a non-numeric getCodMetodo() also ends in the catch block.
                    int retornoProibido1 = ExameUtil.calculaPrecoExame(
                            String.valueOf(dados.codigoFilial),
                            dados.getDadosExameConvenio1(),
                            dados.getDadosMaterial(),
                            dadosConvenio1,
                            true,
                            false,
                            true,
                            null,
                            null,
                            Integer.valueOf(Integer.parseInt(dados.getDadosExameConvenio1().getCodMetodo())),
                            Integer.valueOf(1)
                    );
                    int retornoProibido2 = ExameUtil.calculaPrecoExame(
                            String.valueOf(dados.codigoFilial),
                            dados.getDadosExameConvenio2(),
                            dados.getDadosMaterial(),
                            dadosConvenio2,
                            true,
                            false,
                            true,
                            null,
                            null,
                            Integer.valueOf(Integer.parseInt(dados.getDadosExameConvenio2().getCodMetodo())),
                            Integer.valueOf(1)
                    );
                    // retornos 1, 8 e 6 de calculaPrecoExame indicam exame proibido para o convênio
                    dados.proibidoTabelaConvenio1 = retornoProibido1 == 1
                            || retornoProibido1 == 8
                            || retornoProibido1 == 6;
                    dados.proibidoTabelaConvenio2 = retornoProibido2 == 1
                            || retornoProibido2 == 8
                            || retornoProibido2 == 6;
                    // The row is sized to the full field list; any field not assigned below stays
                    // null.
                    Object[] linha = new Object[campos.length];
                    linha[mapaColunasModelo.get("codigoExame")] = dados.codigoExame;
                    linha[mapaColunasModelo.get("descricaoExame")] = dados.descricaoExame;
                    linha[mapaColunasModelo.get("valorExameConvenio1")] = dados.getDadosExameConvenio1().getValorExame();
                    linha[mapaColunasModelo.get("valorExameConvenio2")] = dados.getDadosExameConvenio2().getValorExame();
                    // Convênio 2 minus convênio 1: prices of 30.00 and 45.50 give 15.50, while a
                    // cheaper convênio 2 gives a negative difference.
                    linha[mapaColunasModelo.get("diferencaValorExame")] = dados.getDadosExameConvenio2().getValorExame().subtract(dados.getDadosExameConvenio1().getValorExame());
                    linha[mapaColunasModelo.get("proibidoExameConvenio1")] = dados.proibidoTabelaConvenio1;
                    linha[mapaColunasModelo.get("proibidoExameConvenio2")] = dados.proibidoTabelaConvenio2;
                    linha[mapaColunasModelo.get("codigoMaterial")] = dados.codigoMaterial;
                    linha[mapaColunasModelo.get("descricaoMaterial")] = dados.descricaoMaterial;
                    linha[mapaColunasModelo.get("abreviaturaMaterial")] = dados.abreviaturaMaterial;
                    linha[mapaColunasModelo.get("codigoConvenio1")] = dadosConvenio1.getCodigo();
                    linha[mapaColunasModelo.get("fantasiaConvenio1")] = dadosConvenio1.getFantasia();
                    linha[mapaColunasModelo.get("razaoSocialConvenio1")] = dadosConvenio1.getRazaoSocial();
                    linha[mapaColunasModelo.get("cnpjConvenio1")] = dadosConvenio1.getCnpj();
                    linha[mapaColunasModelo.get("codigoConvenio2")] = dadosConvenio2.getCodigo();
                    linha[mapaColunasModelo.get("fantasiaConvenio2")] = dadosConvenio2.getFantasia();
                    linha[mapaColunasModelo.get("razaoSocialConvenio2")] = dadosConvenio2.getRazaoSocial();
                    linha[mapaColunasModelo.get("cnpjConvenio2")] = dadosConvenio2.getCnpj();
                    linha[mapaColunasModelo.get("codigoFilial")] = dados.codigoFilial;
                    linha[mapaColunasModelo.get("descricaoFilial")] = dados.descricaoFilial;
                    linha[mapaColunasModelo.get("cnpjFilial")] = dados.cnpjFilial;
                    linha[mapaColunasModelo.get("enderecoFilial")] = dados.enderecoFilial;
                    linha[mapaColunasModelo.get("complementoFilial")] = dados.complementoFilial;
                    linha[mapaColunasModelo.get("cepFilial")] = dados.cepFilial;
                    linha[mapaColunasModelo.get("foneFilial")] = dados.foneFilial;
                    linha[mapaColunasModelo.get("faxFilial")] = dados.faxFilial;
                    linha[mapaColunasModelo.get("razaoSocialFilial")] = dados.razaoSocialFilial;
                    linha[mapaColunasModelo.get("CNESFilial")] = dados.CNESFilial;
                    linha[mapaColunasModelo.get("codigoCidadeFilial")] = dados.codigoCidadeFilial;
                    linha[mapaColunasModelo.get("descricaoCidadeFilial")] = dados.descricaoCidadeFilial;
                    linha[mapaColunasModelo.get("estadoCidadeFilial")] = dados.estadoCidadeFilial;
                    linha[mapaColunasModelo.get("codigoBairroFilial")] = dados.codigoBairroFilial;
                    linha[mapaColunasModelo.get("descricaoBairroFilial")] = dados.descricaoBairroFilial;
                    modelo.addLine(linha);
                }
                // The splash is cleared before the layout query, so it is gone whether or not a
                // layout row is found.
                splashMensagem.apagar();

                buf.delete(0, buf.length());
                // The report layout XML is stored under the access module code. If no row exists,
                // only printing is enabled again.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The report is rendered as a half-size preview inside panelCentro, using the
                    // printer named in the local parameters.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties the panel and re-enables printing; on this path
                    // nothing else in the method re-enables the button.
                    gerador.setAcaoFechar(() -> {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    });
                    // Selections travel as comma-separated text under the filter keys; for
                    // example, filiais 1 and 3 become "1, 3" and convênios 12 and 40 become "12,
                    // 40".
                    Map<String, Object> parametros = new HashMap<>();
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());

                    // Layout XML, grid model and parameters are handed over together, and the
                    // model's columns follow the order of campos.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    // Revalidating makes Swing lay out the preview just added to the panel.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
                Conexao.fecharResultSet(rs);
            } else {
                splashMensagem.apagar();
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // SQL failures, parse errors and null values from the utilities all land here: the
            // trace is printed, the splash hidden, an error dialog shown and printing re-enabled.
            ex.printStackTrace();
            splashMensagem.apagar();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Runs for every outcome of the try block, closing the shared Statement and restoring
            // the default cursor.
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        }
    }
    /**
     * Access permission code for this screen, passed to setModuloAcesso in the constructor.
     */
    private static final long ACESSO_ACESSAR = Long.parseLong("0880402000");
    /**
     * Permission code for configuring the report fields, passed to setModuloConfigurar in the
     * constructor.
     */
    private static final long ACESSO_CONFIGURAR = Long.parseLong("0880402001");

    /**
     * Static, so the code is available without an instance; both the constructor and the layout
     * lookup call it.
     */
    public static long getModuloAcesso() {
        return ACESSO_ACESSAR;
    }

    public static long getModuloConfigurar() {
        return ACESSO_CONFIGURAR;
    }

}
