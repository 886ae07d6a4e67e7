/*
 * Builds and prints a price-table report for laboratory exams. The constructor registers filters
 * for branch, exam, material and a default-material check, and imprimirPressionado turns those
 * selections into SQL, reads the rows, merges them, sorts them and hands them to the report
 * generator. When methodology pricing is on, the per-methodology detail table is queried first and
 * the plain detail table second. ListaDados keeps one Dados entry per exam, material and price
 * table, so plain rows never replace methodology rows. The layout XML is read from
 * relatoriosistema by the access module code, and the filter selections go along as report
 * variables.
 */
package evtevex.laboratorio.relatorios.apoio;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Title: relatorio tabela preco exame</p>
 */
public class RelatorioTabelaPrecoExame extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key of the check filter; when ticked, the query keeps only rows whose exam-material link has
     * emc_default set to true.
     */
    private static final String FILTRO_APENAS_MATERIAL_PADRAO =
            "filtroApenasMaterialPadrao";
    /**
     * Filter keys also serve as the names of the report variables that imprimirPressionado fills
     * with the comma-separated selections.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_EXAMES = "filtroExame";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    /**
     * Column labels read by name from each result row, in this order, and reused as the grid
     * columns and the configurator fields. Each name added here must match an alias in the SELECT,
     * or rs.getObject throws an SQLException. The branch names come first, from
     * Constantes.CAMPOS_FILIAL.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.
            CAMPOS_FILIAL, new String[]{"codigoExame", "descricaoExame", "sexoExame",
                                        "materialPadraoExame", "horaEntradaExame", "horaSaidaExame",
                                        "proibidoExame", "diagnosticoExame", "interferenciaExame",
                                        "sinonimoExame", "salvaParcialExame", "idadeMaximaExame", "idadeMinimaExame",
                                        "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame",
                                        "quantidadeAmostrasExame", "materialPadraoExame",
                                        // extras
                                        "preaparoExame", "preparoAmostraExame", "inadequadaExame",
                                        "codigoPrazoEntrega", "codigoMetodologia", "ordemExame",
                                        "paginaExame", "cbhpmExame", "ambExame", "conservacaoExame",
                                        "diasConservacaoExame", "temperaturaInicialExame",
                                        "temperaturaFinalExame", "referenciaExame", "procedimentoExame",
                                        "solicitarJejumExame", "solicitarMedicamentoExame",
                                        "solicitarDUMExame", "solicitarTempoDiureseExame",
                                        "instrucaoColetaExame", "marcarExternoExame",
                                        // fim extras
                                        "descricaoPrazoEntrega", "rotinaPrazoEntrega", "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega",
                                        "descricaoMetodologia", "descricaoMaterialColetado", "solicitarMaterialMaterialColetado",
                                        "abreviaturaMaterialColetado", "codigoSetor", "descricaoSetor",
                                        "responsavelSetor", "corSetor", "siglaSetor", "codigoUsuario",
                                        "nomeUsuario", "codigoTabelaPreco", "descricaoTabelaPreco",
                                        "valorCHTabelaPreco", "moedaTabelaPreco", "campoChave",
                                        "percentualTabelaPrecoExame",
                                        "custoTabelaPrecoExame", "porteTabelaPrecoExame",
                                        "valorPorteTabelaPrecoExame",
                                        "valorUCOTabelaPrecoExame", "codigoAmbTabelaPrecoExame",
                                        "valorCHTabelaPrecoExame",
                                        "proibidoTabelaPrecoExame", "codigoMaterialColetado"});

    /**
     * construtor para configuracao dos dados do relatorio
     */
    public RelatorioTabelaPrecoExame() {
        setName("RelatorioTabelaPrecoExame");
        // Title, subtitle and image shown in the form's description bar.
        montaBarraDescricao("Relatório de tabela de preços por exames",
                            "Listagem dos exames com os preços",
                            "relatorios/rel_tab_preco_exame.jpg");
        // Registers this form as the listener, so pressing print reaches imprimirPressionado.
        adicionaRelatorioListener(this);
        // Branch lookup lists every row of filiais_postocoleta, with code and description columns.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial",
                           "filiais_postocoleta", "", 1,
                           new String[]{"fil_codigo", "fil_descricao"},
                           new String[]{"Código", "Descrição" },
                           new int[]{70, 0});
        // Exam and material lookups list only records of the default branch, even though the
        // branch filter may pick other branches for the query.
        adicionaItemFiltro(FILTRO_EXAMES, "Exame",
                           "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                           new String[]{"exa_codigo", "exa_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material",
                           "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
                           new String[]{"mco_codigo", "mco_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70, 0});
        // Starts unchecked, so every material of each exam is listed unless the user opts in.
        adicionaFiltroCheck(FILTRO_APENAS_MATERIAL_PADRAO,
                            "Apenas material padrão",
                            false);
        // Both module codes are the fixed values returned by the static methods below; the access
        // code also selects the layout row in relatoriosistema.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * imprime relatorio
     */
    @Override
    public void imprimirPressionado() {
        // At least one exam must be selected; otherwise print is re-enabled and the method stops
        // before any query. This keeps the exam placeholder list built below from being empty.
        if (getSelecionadosFiltro(FILTRO_EXAMES, 0) == null ||
            getSelecionadosFiltro(FILTRO_EXAMES, 0).length == 0) {
            Funcoes.mensagem(this, "Selecione alguns exames para o relatório.",
                             Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        // The wait cursor stays until the end of the method, where the default cursor is restored
        // after the try block on both the normal and error paths.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement runs the layout lookup and supplies the connection for the prepared
        // statements; it is closed after the try block.
        Statement st = Conexao.getStatement();
        try {
            // The column list is built once in buf and copied into two queries: bufNormal reads
            // detalhetabelapreco and bufMetodologia reads detalhetabelaprecometodologia.
            StringBuilder bufMetodologia = new StringBuilder();
            StringBuilder bufNormal = new StringBuilder();
            StringBuilder buf = new StringBuilder();
            buf.append(" select k.fil_codigo as codigoFilial ");
            // Branch, exam and material codes are concatenated as text into campoChave; for
            // example, branch 1, exam GLI and material 3 give 1GLI3.
            buf.append("       ,a.fil_codigo||a.exa_codigo||e.mco_codigo as campoChave ");
            buf.append("       ,a.exa_codigo as codigoExame ");
            buf.append("       ,a.exa_descricao as descricaoExame ");
            buf.append("       ,a.exa_sexo as sexoExame ");
            buf.append("       ,a.exa_horaentrada as horaEntradaExame ");
            buf.append("       ,a.exa_horasaida as horaSaidaExame ");
            buf.append("       ,a.exa_filtro as filtroPesquisaExame ");
            buf.append("       ,a.exa_proibido as proibidoExame ");
            buf.append("       ,a.exa_diagnostico as diagnosticoExame ");
            buf.append("       ,a.exa_interferencia as interferenciaExame ");
            buf.append("       ,a.exa_sinonimo as sinonimoExame ");
            buf.append("       ,a.exa_salvaparcial as salvaParcialExame ");
            buf.append("       ,a.exa_idademax as idadeMaximaExame ");
            buf.append("       ,a.exa_idademin as idadeMinimaExame ");
            buf.append("       ,a.exa_idademaxtipo as tipoIdadeMaximaExame ");
            buf.append("       ,a.exa_idademintipo as tipoIdadeMinimaExame ");
            buf.append("       ,a.exa_proibidoweb as proibidoWebExame ");
            buf.append("       ,a.exa_qtdeamostras as quantidadeAmostrasExame ");
            buf.append("       ,b.emc_default as materialPadraoExame ");
            buf.append("       ,b.emc_preparo as preaparoExame ");
            buf.append("       ,b.emc_prepamostra as preparoAmostraExame ");
            buf.append("       ,b.emc_inadequada as inadequadaExame ");
            buf.append("       ,b.prz_codigo as codigoPrazoEntrega ");
            buf.append("       ,d.met_codigo as codigoMetodologia ");
            buf.append("       ,b.emc_ordem as ordemExame ");
            buf.append("       ,b.emc_pagina as paginaExame ");
            buf.append("       ,b.emc_codigocbhpm as cbhpmExame ");
            buf.append("       ,b.emc_codigoamb as ambExame ");
            buf.append("       ,b.emc_conservacao as conservacaoExame ");
            buf.append("       ,b.emc_diasconserva as diasConservacaoExame ");
            buf.append("       ,b.emc_temperaturainicial as temperaturaInicialExame ");
            buf.append("       ,b.emc_temperaturafinal as temperaturaFinalExame ");
            buf.append("       ,b.emc_referencia as referenciaExame ");
            buf.append("       ,b.emc_procedimento as procedimentoExame ");
            buf.append("       ,b.emc_solicitarjejum as solicitarJejumExame ");
            buf.append("       ,b.emc_obrigamedicamento as solicitarMedicamentoExame ");
            buf.append("       ,b.emc_obrigadum as solicitarDUMExame ");
            buf.append("       ,b.emc_obrigapeso as solicitarPesoExame ");
            buf.append("       ,b.emc_obrigaaltura as solicitarAlturaExame ");
            buf.append("       ,b.emc_obrigavolume as solicitarVolumeExame ");
            buf.append("       ,b.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
            buf.append("       ,b.emc_instrcoleta as instrucaoColetaExame ");
            buf.append("       ,b.emc_marcarexterno as marcarExternoExame ");
            buf.append("       ,c.prz_descricao as descricaoPrazoEntrega ");
            buf.append("       ,c.prz_prazo as rotinaPrazoEntrega ");
            buf.append("       ,c.prz_dias as diasPrazoEntrega ");
            buf.append("       ,c.prz_horaentrada as horaEntradaPrazoEntrega ");
            buf.append("       ,c.prz_horasaida as horaSaidaPrazoEntrega ");
            buf.append("       ,d.met_descricao as descricaoMetodologia ");
            buf.append("       ,e.mco_codigo as codigoMaterialColetado ");
            buf.append("       ,e.mco_descricao as descricaoMaterialColetado ");
            buf.append("       ,e.mco_solicitarmat as solicitarMaterialMaterialColetado ");
            buf.append("       ,e.mco_abreviatura as abreviaturaMaterialColetado ");
            buf.append("       ,f.set_codigo as codigoSetor ");
            buf.append("       ,g.set_descricao as descricaoSetor ");
            buf.append("       ,g.set_responsavel as responsavelSetor ");
            buf.append("       ,g.set_cor as corSetor ");
            buf.append("       ,g.set_sigla as siglaSetor ");
            buf.append("       ,h.usr_codigo as codigoUsuario ");
            buf.append("       ,h.usr_nome as nomeUsuario ");
            buf.append("       ,j.tpe_codigo as codigoTabelaPreco ");
            buf.append("       ,j.tpe_descricao as descricaoTabelaPreco ");
            buf.append("       ,j.tpe_valorch as valorCHTabelaPreco ");
            buf.append("       ,j.tpe_moeda as moedaTabelaPreco ");
            // Price per exam: when tpe_tipocbhpm is false, the stored value is used as is.
            // Otherwise the result is percentage times porte value plus value times the table's
            // UCO; for example, 1.5, 20, 10 and 2 give 1.5*20 + 10*2 = 50. A NULL flag falls to
            // the else branch, and a missing porte row makes that branch NULL.
            buf.append("       ,case when j.tpe_tipocbhpm = false then k.dtp_valor ");
            buf.append("             else ((k.dtp_percentual * p.tpp_valor) + (k.dtp_valor * j.tpe_uco)) ");
            buf.append("        end as valorCHTabelaPrecoExame ");
            buf.append("       ,k.dtp_valor as custoTabelaPrecoExame ");
            // This fragment has no trailing space, but the next one starts with spaces, so the SQL
            // still joins correctly.
            buf.append("       ,j.tpe_uco as valorUCOTabelaPrecoExame");
            buf.append("       ,k.dtp_percentual as percentualTabelaPrecoExame ");
            buf.append("       ,k.tpp_porte as porteTabelaPrecoExame ");
            buf.append("       ,p.tpp_valor as valorPorteTabelaPrecoExame ");
            buf.append("       ,k.dtp_codamb as codigoAmbTabelaPrecoExame ");
            buf.append("       ,k.dtp_proibido as proibidoTabelaPrecoExame ");
            buf.append("       , ");
            // Branch columns come from filiais_postocoleta and its city and district. codigoFilial
            // is aliased twice; JDBC's label lookup returns the first matching column,
            // k.fil_codigo.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // a tabela por metodologia usa as colunas dtm no lugar de dtp
            bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
            bufNormal.append(buf.toString());
            // The detail price table k drives the query, and every other table is left-joined to
            // it. A detail row without exam data still joins, but the WHERE on a.fil_codigo
            // removes it, because NULL never satisfies = or IN.
            bufNormal.append(" from detalhetabelapreco k ");
            bufNormal.append(" left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
            bufNormal.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
            bufNormal.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            bufNormal.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            bufNormal.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            // If an exam has more than one default sector link, each one yields its own SQL row;
            // ListaDados then keeps a single entry per exam, material and table.
            bufNormal.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            bufNormal.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            bufNormal.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            bufNormal.append(" left join tabelaprecoexames j on k.fil_codigo = j.fil_codigo and k.tpe_codigo = j.tpe_codigo ");
            bufNormal.append(" left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
            bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // This variant takes the methodology from the detail row (k.met_codigo) rather than
            // from the exam-material link, so one exam-material pair can appear once per priced
            // methodology.
            bufMetodologia.append(" from detalhetabelaprecometodologia k ");
            bufMetodologia.append(" left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
            bufMetodologia.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");
            bufMetodologia.append(" left join prazoentrega c on b.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            bufMetodologia.append(" left join metodologia d on k.fil_codigo = d.fil_codigo and k.met_codigo = d.met_codigo ");
            bufMetodologia.append(" left join materialcoleta e on b.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            bufMetodologia.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            bufMetodologia.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            bufMetodologia.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            bufMetodologia.append(" left join tabelaprecoexames j on k.fil_codigo = j.fil_codigo and k.tpe_codigo = j.tpe_codigo ");
            bufMetodologia.append(" left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
            bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // filtros
            buf.setLength(0);
            // Branch condition: selected branch codes are written inline, unquoted, as an IN list;
            // with none selected, the default branch is used. For example, codes 1 and 4 give in
            // (1, 4).
            buf.append(" where a.fil_codigo ");
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais != null && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < (filiais.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }
            String[] exames = getSelecionadosFiltro(FILTRO_EXAMES, 0);
            if (exames != null) {
                // Exam codes become ? placeholders, one per code, which prepararConsulta binds as
                // strings in the same order; two codes give in (?, ?).
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append("?");
                    if (i < (exames.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                // Materials are filtered on the joined materialcoleta row, and their codes are
                // written inline like the branch codes.
                buf.append(" and e.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(materiais[i]);
                    if (i < (materiais.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            if (getFiltroCheck(FILTRO_APENAS_MATERIAL_PADRAO) == true) {
                buf.append(" and b.emc_default = true ");
            }
            bufNormal.append(buf.toString());
            // The filter text gets the same dtp-to-dtm rename as the column list.
            bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
            // Collects the merged rows of both queries before they are sorted and copied to the
            // grid.
            ListaDados listaDados = new ListaDados();
            ResultSet rs;
            // Methodology rows load first, so the plain-table pass, which only adds unseen exam,
            // material and table combinations, cannot replace them.
            if (ParametrosGerais.getPrecoMetodologia() == true) {
                // try-with-resources closes the prepared statement when the loop ends, and with it
                // its result set.
                try (PreparedStatement ps = prepararConsulta(st, bufMetodologia.toString(), exames)) {
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        // rs.getInt returns 0 for SQL NULL, so these keys never reach ListaDados
                        // as null; a missing methodology becomes 0.
                        listaDados.addExame(rs.getString("codigoExame"),
                                            rs.getInt("codigoMaterialColetado"),
                                            rs.getInt("codigoMetodologia"),
                                            rs.getInt("codigoTabelaPreco"));
                        // Every campos value of the row is stored. If two SQL rows share the same
                        // four keys, the later row's values overwrite the earlier ones.
                        for (int i = 0; i < campos.length; i++) {
                            listaDados.addValor(rs.getString("codigoExame"),
                                                rs.getInt("codigoMaterialColetado"),
                                                rs.getInt("codigoMetodologia"),
                                                rs.getInt("codigoTabelaPreco"),
                                                campos[i],
                                                rs.getObject(campos[i]));
                        }
                    }
                }
            }
            // Runs in every case. With methodology pricing off, ListaDados is still empty here, so
            // each distinct exam, material and table combination is added once.
            try (PreparedStatement ps = prepararConsulta(st, bufNormal.toString(), exames)) {
                rs = ps.executeQuery();
                while (rs.next()) {
                    // exames ja incluidos pela tabela por metodologia nao sao sobrescritos
                    if (listaDados.addExame(rs.getString("codigoExame"),
                                            rs.getInt("codigoMaterialColetado"),
                                            rs.getInt("codigoTabelaPreco"))) {
                        // Values are copied only for entries just created. addExame returned true
                        // and left auxExame on the new entry, so addValor takes its fast path.
                        for (int i = 0; i < campos.length; i++) {
                            listaDados.addValor(rs.getString("codigoExame"),
                                                rs.getInt("codigoMaterialColetado"),
                                                rs.getInt("codigoTabelaPreco"),
                                                campos[i],
                                                rs.getObject(campos[i]));
                        }
                    }
                }
            }
            // Sorts by branch, exam, material, exam description and table. Comparison stops at the
            // first column that differs, so the repeated codigoTabelaPreco at the end adds nothing
            // beyond the earlier one.
            listaDados.ordenarDados(new String[]{"codigoFilial", "codigoExame",
                                    "codigoMaterialColetado", "descricaoExame",
                                    "codigoTabelaPreco", "descricaoTabelaPreco",
                                    "codigoTabelaPreco"});
            // Grid model with one column per campos entry, in the same order as the value arrays
            // built below.
            ModeloGridTable modelo = new ModeloGridTable(campos);
            Dados dados;
            Iterator<Dados> it = listaDados.getIterator();
            // An empty list skips the layout lookup and shows a no-data warning instead.
            if (it.hasNext()) {
                Object[] o;
                while (it.hasNext()) {
                    dados = it.next();
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Columns whose names contain tipoIdade are cast to String and converted
                        // through Tipos.tipoIdade; all other values are copied unchanged, null
                        // included.
                        o[i] = (campos[i].indexOf("tipoIdade") >= 0) ?
                               Tipos.tipoIdade((String) dados.getValor(campos[i])) :
                                dados.getValor(campos[i]);
                    }
                    //  add os dados
                    modelo.addLine(o);
                }
                // The layout is fetched after the data, using the access module code as rel_codigo
                // and reusing the same statement.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // Without a stored layout nothing is shown, and only the print button is
                // re-enabled.
                if (rs.next()) {
                    // The printer name comes from the local parameter impressoraRelatorio, and the
                    // report opens as a half-size preview inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro(
                            "impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // On the success path, this closing action is the only place that re-enables
                    // print; it also clears the preview from panelCentro.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Report variables are keyed by the filter names and hold each selection as a
                    // comma-separated list. A filter with no selection yields an empty string,
                    // even though the query used the default branch in that case.
                    Map<String, Object> var = new HashMap<>();
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < (filiais.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (exames != null) {
                        for (int i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);
                            if (i < (exames.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_EXAMES, buf.toString());
                    buf.delete(0, buf.length());
                    if (materiais != null) {
                        for (int i = 0; i < materiais.length; i++) {
                            buf.append(materiais[i]);
                            if (i < (materiais.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_MATERIAL, buf.toString());
                    // Passes the layout XML, the grid model and the variables to the generator;
                    // revalidate then asks Swing to lay out panelCentro again.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this,
                                 "Não há dados para imprimir.",
                                 Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any exception, SQL or otherwise, is shown with its stack trace and print is
            // re-enabled; the statement is still closed and the cursor reset below.
            ErrorLogger.mostraMensagem(this,
                                       ex.getMessage(),
                                       ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        Conexao.fecharStatement(st);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * retorna o modulo de acesso
     *
     * @return long
     */
    public static long getModuloAcesso() {
        // The text is parsed as a decimal long, so the leading zero is dropped and the result is
        // 860100400.
        return Long.parseLong("0860100400");
    }

    /**
     * modulo de configuracao
     *
     * @return long
     */
    public static long getModuloConfigurar() {
        // Parsed the same way, giving 860100401.
        return Long.parseLong("0860100401");
    }

    /**
     * Prepares sql on the statement's connection and binds exames to parameters 1 to n in array
     * order. The only ? markers in the generated SQL are the exam placeholders, so their count
     * equals exames.length. For example, exames A1 and B2 bind A1 to 1 and B2 to 2. The caller
     * closes the returned statement.
     */
    private PreparedStatement prepararConsulta(Statement st, String sql,
                                               String[] exames) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        if (exames != null) {
            for (int i = 0; i < exames.length; i++) {
                ps.setString(i + 1, exames[i]);
            }
        }
        return ps;
    }

    /**
     * <p>lista de dados</p>
     * <p>usada para mesclar dados das grades de tabela</p>
     */
    class ListaDados {
        /**
         * All entries, kept in insertion order until ordenarDados sorts them; every lookup scans
         * this list linearly.
         */
        ArrayList<Dados> exames = null;
        /**
         * Entry touched by the last addExame or addValor call. addValor checks it first so it need
         * not rescan the list for every column.
         */
        Dados auxExame = null;

        /**
         * inicializando a lista
         */
        public ListaDados() {
            exames = new ArrayList<Dados>();

        }

        /**
         * retorna o iterator da lista
         *
         * @return Iterator
         */
        public Iterator getIterator() {
            // Iterator over the live list, in sorted order once ordenarDados has run.
            return exames.iterator();
        }

        /**
         * add um exame em tabela normal
         *
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoTabelaPreco Integer
         * @return boolean
         */
        public boolean addExame(String codigoExame, Integer codigoMaterial,
                                Integer codigoTabelaPreco) {
            // Matching ignores methodology, so an entry from the methodology query with the same
            // exam (case-insensitive), material and table blocks the plain row. On a match, that
            // entry becomes auxExame and false is returned. Otherwise a new entry with methodology
            // -1 is added, becomes auxExame, and true is returned.
            for (Dados aux : exames) {
                if (aux.equals(codigoExame, codigoMaterial, codigoTabelaPreco)) {
                    auxExame = aux;
                    return false;
                }
            }
            exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null,
                                            codigoTabelaPreco));
            return true;
        }

        /**
         * add um exame em tabela por metodologia
         *
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoMetodologia Integer
         * @param codigoTabelaPreco Integer
         */
        public void addExame(String codigoExame, Integer codigoMaterial,
                             Integer codigoMetodologia, Integer codigoTabelaPreco) {
            // An entry matches only on all four keys. A plain-table entry, stored with methodology
            // -1, matches only a methodology code of -1. Either way, auxExame ends on the found or
            // newly added entry.
            for (Dados aux : exames) {
                if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia,
                               codigoTabelaPreco)) {
                    auxExame = aux;
                    return;
                }
            }
            exames.add(auxExame = new Dados(codigoExame, codigoMaterial,
                                            codigoMetodologia, codigoTabelaPreco));
        }

        /**
         * add valor a um exame de tabela por metodologia
         *
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoMetodologia Integer
         * @param codigoTabelaPreco Integer
         * @param coluna String
         * @param valor Object
         */
        public void addValor(String codigoExame, Integer codigoMaterial,
                             Integer codigoMetodologia, Integer codigoTabelaPreco,
                             String coluna, Object valor) {
            // Fast path: auxExame is used when its exam, material and methodology match, without
            // checking the table code; imprimirPressionado calls this right after addExame, which
            // left auxExame on the intended entry. Otherwise every entry matching all four keys
            // receives the value, and the last one becomes auxExame.
            if (auxExame != null &&
                auxExame.codigoExame.equalsIgnoreCase(codigoExame) &&
                auxExame.codigoMaterial.equals(codigoMaterial) &&
                auxExame.codigoMetodologia.equals(codigoMetodologia)) {
                auxExame.put(coluna, valor);
            } else {
                for (Dados aux : exames) {
                    if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia,
                                   codigoTabelaPreco)) {
                        auxExame = aux;
                        auxExame.put(coluna, valor);
                    }
                }
            }
        }

        /**
         * add valor a um exame de tabela normal
         *
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoTabelaPreco Integer
         * @param coluna String
         * @param valor Object
         */
        public void addValor(String codigoExame, Integer codigoMaterial,
                             Integer codigoTabelaPreco, String coluna, Object valor) {
            // Same shape as the methodology version, but the fast path compares exam and material
            // only, and the fallback matches on exam, material and table.
            if (auxExame != null &&
                auxExame.codigoExame.equalsIgnoreCase(codigoExame) &&
                auxExame.codigoMaterial.equals(codigoMaterial)) {
                auxExame.put(coluna, valor);
            } else {
                for (Dados aux : exames) {
                    if (aux.equals(codigoExame, codigoMaterial, codigoTabelaPreco)) {
                        auxExame = aux;
                        auxExame.put(coluna, valor);
                    }
                }
            }
        }

        /**
         * ordena os dados
         *
         * @param colunasOrdenacao String[]
         */
        public void ordenarDados(String[] colunasOrdenacao) {
            // Every entry gets the same key array before sorting, because compareTo reads the keys
            // from the receiving entry.
            for (int i = 0; i < exames.size(); i++) {
                exames.get(i).colunasOrdenacao = colunasOrdenacao;
            }
            Collections.sort(exames);
        }

    }

    /**
     * <p>dados do resultado da sql</p>
     * <p>necessario para ordenacao e mesclagem de dados</p>
     */
    class Dados implements Comparable {
        /**
         * Set by ordenarDados; it must be set before compareTo runs, since compareTo loops over
         * it.
         */
        String[] colunasOrdenacao = null;
        String codigoExame = null;
        Integer codigoMaterial = null;
        /**
         * Stays -1 for entries created from the plain table.
         */
        Integer codigoMetodologia = null;
        Integer codigoTabelaPreco = null;
        /**
         * Column values keyed by campos name, filled through put.
         */
        HashMap<String, Object> dados = null;

        /**
         * inicializando parametros
         *
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoMetodologia Integer
         * @param codigoTabelaPreco Integer
         */
        public Dados(String codigoExame, Integer codigoMaterial,
                     Integer codigoMetodologia, Integer codigoTabelaPreco) {
            this.codigoExame = codigoExame;
            this.codigoMaterial = codigoMaterial;
            // A null methodology, as passed by the plain-table addExame, becomes -1, so this field
            // is never null after construction.
            this.codigoMetodologia = codigoMetodologia == null ? -1 : codigoMetodologia.intValue();
            this.codigoTabelaPreco = codigoTabelaPreco;
            dados = new HashMap<String, Object>();
        }

        /**
         * put um valor HashMap
         *
         * @param coluna String
         * @param valor Object
         */
        public void put(String coluna, Object valor) {
            dados.put(coluna, valor);
        }

        /**
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoTabelaPreco Integer
         * @return boolean
         */
        public boolean equals(String codigoExame, Integer codigoMaterial,
                              Integer codigoTabelaPreco) {
            // Three-key match: false when either exam or material is null, or when this entry's
            // table is null; a null table argument also gives false through Integer.equals. Exam
            // codes compare case-insensitively.
            if (this.codigoExame != null &&
                this.codigoMaterial != null &&
                codigoExame != null &&
                codigoMaterial != null &&
                this.codigoTabelaPreco != null) {
                return (this.codigoExame.equalsIgnoreCase(codigoExame) &&
                        this.codigoMaterial.equals((codigoMaterial)) &&
                        this.codigoTabelaPreco.equals(codigoTabelaPreco));
            } else {
                return false;
            }
        }

        /**
         * @param codigoExame String
         * @param codigoMaterial Integer
         * @param codigoMetodologia Integer
         * @param codigoTabelaPreco Integer
         * @return boolean
         */
        public boolean equals(String codigoExame, Integer codigoMaterial,
                              Integer codigoMetodologia, Integer codigoTabelaPreco) {
            // Four-key match requires all eight values to be non-null. The exam compares
            // case-insensitively and the rest by Integer.equals.
            if (this.codigoExame != null &&
                this.codigoMaterial != null &&
                codigoExame != null &&
                codigoMaterial != null &&
                this.codigoMetodologia != null &&
                codigoMetodologia != null &&
                this.codigoTabelaPreco != null &&
                codigoTabelaPreco != null) {
                return (this.codigoExame.equalsIgnoreCase(codigoExame) &&
                        this.codigoMaterial.equals((codigoMaterial)) &&
                        this.codigoMetodologia.equals(codigoMetodologia) &&
                        this.codigoTabelaPreco.equals(codigoTabelaPreco));
            } else {
                return false;
            }
        }

        /**
         * retorna o valor de uma coluna
         *
         * @param coluna String
         * @return Object
         */
        public Object getValor(String coluna) {
            return dados.get(coluna);
        }

        /**
         * override da interface comparable
         *
         * @param o Object
         * @return int
         */
        @Override
        public int compareTo(Object o) {
            // Compares column by column in colunasOrdenacao, choosing String, Integer or
            // BigDecimal comparison by the type of this entry's value. A null or other-typed value
            // leaves the result unchanged and moves on. The loop ends at the first non-zero result
            // or the last column; for example, equal exams with materials 2 and 5 give -1 at the
            // material column. A non-Dados argument compares as 0.
            if (o instanceof Dados) {
                Dados aux = (Dados) o;
                int resultado = 0;
                for (int i = 0; i < colunasOrdenacao.length; i++) {
                    if (dados.get(colunasOrdenacao[i]) instanceof String) {
                        String valor1 = (String) dados.get(colunasOrdenacao[i]);
                        String valor2 = (String) aux.dados.get(colunasOrdenacao[i]);
                        resultado = valor1.compareTo(valor2);
                    } else if (dados.get(colunasOrdenacao[i]) instanceof Integer) {
                        Integer valor1 = (Integer) dados.get(colunasOrdenacao[i]);
                        Integer valor2 = (Integer) aux.dados.get(colunasOrdenacao[i]);
                        resultado = valor1.compareTo(valor2);
                    } else if (dados.get(colunasOrdenacao[i]) instanceof BigDecimal) {
                        BigDecimal valor1 = (BigDecimal) dados.get(colunasOrdenacao[
                                i]);
                        BigDecimal valor2 = (BigDecimal) aux.dados.get(colunasOrdenacao[
                                i]);
                        resultado = valor1.compareTo(valor2);
                    }
                    if (resultado != 0 || i == (colunasOrdenacao.length - 1)) {
                        break;
                    }
                }
                return resultado;
            }
            return 0;
        }
    }

}
