/*
 * Builds a report of the containers used by each exam and collection material, with the volume
 * each one takes. The constructor registers the form as its own print listener and sets up five
 * lookup filters (material, deadline, methodology, sector, container) and three combos (type,
 * situation, order). imprimirPressionado reads those choices, builds a single SQL query of left
 * joins that starts from exames, and copies every row into a ModeloGridTable whose columns are
 * campos. It then loads the report layout from relatoriosistema using the key from getModuloAcesso
 * and passes layout, rows and filter parameters to Gerador for an on-screen preview. The Tipo
 * combo switches both the volume column and the container-link table, so these two choices have to
 * stay in step.
 */
package evtevex.laboratorio.relatorios.cadastros;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form that acts as its own print listener: the base form's print action calls back into
 * imprimirPressionado.
 */
public class RelatorioExamesRecipientes extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * The filter keys are used when the filters are registered, when the selections are read, and
     * again as keys of the parameter map passed to Gerador, so renaming one changes all three
     * places.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_PRAZO = "filtroPrazo";
    private final String FILTRO_METODOLOGIA = "filtroMetodologia";
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_RECIPIENTE = "filtroRecipiente";
    private final String FILTRO_SITUACAO_MATERIAL = "filtroSituacaoMaterial";
    /**
     * Combo options are matched by position in imprimirPressionado: ordem[1] selects sorting by
     * description, and any other choice sorts by code.
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * tipo[0] ("Coleta") selects recipcoleta and rco_volume; any other value selects reciptriagem
     * and rtr_volume.
     */
    private final String[] tipo = {"Coleta", "Triagem"};
    /**
     * material[1] adds the released-only condition and material[2] the forbidden-only one;
     * material[0] adds no condition, so reordering this array changes the query.
     */
    private final String[] material = {"Todas", "Liberados", "Proibidos"};
    /**
     * Long.parseLong drops the leading zero, so the stored value is 811901121.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901121");

    /**
     * Column names of the grid model, in order: the branch fields from Constantes.CAMPOS_FILIAL
     * followed by the exam fields. Each row is read by these labels through
     * rs.getObject/getString, so every entry must match an alias in the select list, and the array
     * order sets the column order seen by the report.
     */
    protected static final String[] campos = ArraysUtil
            .concatenar(
                Constantes.CAMPOS_FILIAL,
                new String[]{
                    "codigoExame", "descricaoExame", "sexoExame",
                    "materialPadraoExame", "horaEntradaExame", "horaSaidaExame",
                    "filtroExame", "proibidoExame", "diagnosticoExame",
                    "interferenciaExame", "sinonimoExame", "salvaParcialExame",
                    "idadeMaximaExame", "idadeMinimaExame",
                    "tipoIdadeMaximaExame", "tipoIdadeMinimaExame",
                    "proibidoWebExame", "quantidadeAmostrasExame",
                    "materialPadraoExame", "preaparoExame",
                    "preparoAmostraExame", "inadequadaExame",
                    "codigoPrazoEntrega", "codigoMetodologia", "ordemExame",
                    "paginaExame", "cbhpmExame", "ambExame", "conservacaoExame",
                    "diasConservacaoExame", "temperaturaInicialExame",
                    "temperaturaFinalExame", "referenciaExame",
                    "procedimentoExame", "solicitarJejumExame",
                    "solicitarMedicamentoExame", "solicitarDUMExame",
                    "codigoMaterialColetado", "solicitarTempoDiureseExame",
                    "instrucaoColetaExame", "marcarExternoExame",
                    "descricaoPrazoEntrega", "rotinaPrazoEntrega",
                    "diasPrazoEntrega", "horaEntradaPrazoEntrega",
                    "horaSaidaPrazoEntrega", "descricaoMetodologia",
                    "descricaoMaterialColetado",
                    "solicitarMaterialMaterialColetado",
                    "abreviaturaMaterialColetado", "codigoSetor",
                    "descricaoSetor", "responsavelSetor", "corSetor",
                    "siglaSetor", "codigoUsuario", "nomeUsuario",
                    "codigoRecipiente", "descricaoRecipiente", "tipoRecipiente",
                    "capacidadeRecipiente", "volumeUtilizadoExame",
                    "codigoUnidadeMedida", "descricaoUnidadeMedida", "proibidoExameMaterial"
                });

    /**
     * Sets up the header, the filters and the access identifiers; nothing is queried until the
     * print action fires.
     */
    public RelatorioExamesRecipientes() {
        setName("RelatorioExamesRecipientes");

        // Title, subtitle and header image shown above the filter panel.
        this.montaBarraDescricao("Relatório de recipientes por exame",
                "Listagem dos recipientes utilizados por exame",
                "relatorios/rel_recip_exames.jpg");

        // Registers this form so the base class calls imprimirPressionado when the user asks to
        // print.
        this.adicionaRelatorioListener(this);

        // Each lookup filter is given a source table, a condition that limits it to the default
        // branch, code and description columns with their headers, and widths 70 and 0.
        // imprimirPressionado reads the selections back with getSelecionadosFiltro(key, 0) and
        // inserts them into IN lists.
        this.adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"mco_codigo",
                    "mco_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_PRAZO, "Prazo", "prazoentrega", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"prz_codigo",
                    "prz_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_METODOLOGIA, "Metodologia", "metodologia", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"met_codigo",
                    "met_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"set_codigo",
                    "set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_RECIPIENTE, "Recipiente", "recipientes", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"rec_codigo",
                    "rec_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Each combo starts at index 0, so by default the report uses Coleta, all situations and
        // code order.
        this.adicionaFiltroCombo(FILTRO_TIPO, "Tipo", tipo, 0);
        this.adicionaFiltroCombo(FILTRO_SITUACAO_MATERIAL, "Situação:", material, 0);
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // The configure and access modules are set here. The access value comes from the static
        // getModuloAcesso, which also serves as the rel_codigo used later to fetch the report
        // layout.
        this.setModuloConfigurar(ACESSO_CONFIGURAR);
        this.setModuloAcesso(getModuloAcesso());
        this.setCamposConfigurador(campos);

    }

    /**
     * Builds the query from the current filters, fills the grid model, and opens the preview. On
     * no data, a missing layout or an exception, it re-enables the print button instead of showing
     * a preview.
     */
    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset at the end of the method on every path, because the catch block
        // does not rethrow.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {

            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder();

            // Every alias below is a name in campos. Prefixes: a is exames, b is examematcoleta, c
            // is the deadline, d the methodology, e the material, g the sector, h the user, r the
            // container and u the unit.
            buf.append("select ");
            buf.append("a.exa_codigo as codigoExame").append(", ");
            buf.append("a.exa_descricao as descricaoExame").append(", ");
            buf.append("a.exa_sexo as sexoExame").append(", ");
            buf.append("a.exa_horaentrada as horaEntradaExame").append(", ");
            buf.append("a.exa_horasaida as horaSaidaExame").append(", ");
            buf.append("a.exa_filtro as filtroExame").append(", ");
            buf.append("a.exa_proibido as proibidoExame").append(", ");
            buf.append("a.exa_diagnostico as diagnosticoExame").append(", ");
            buf.append("a.exa_interferencia as interferenciaExame").append(", ");
            buf.append("a.exa_sinonimo as sinonimoExame").append(", ");
            buf.append("a.exa_salvaparcial as salvaParcialExame").append(", ");
            buf.append("a.exa_idademax as idadeMaximaExame").append(", ");
            buf.append("a.exa_idademin as idadeMinimaExame").append(", ");
            buf.append("a.exa_idademaxtipo as tipoIdadeMaximaExame").append(", ");
            buf.append("a.exa_idademintipo as tipoIdadeMinimaExame").append(", ");
            buf.append("a.exa_proibidoweb as proibidoWebExame").append(", ");
            buf.append("a.exa_qtdeamostras as quantidadeAmostrasExame").append(", ");
            // Columns from b come from examematcoleta, which has one row per exam and material, so
            // an exam with three materials fills three report lines.
            buf.append("b.emc_default as materialPadraoExame").append(", ");
            buf.append("b.emc_preparo as preaparoExame").append(", ");
            buf.append("b.emc_prepamostra as preparoAmostraExame").append(", ");
            buf.append("b.emc_proibido as proibidoExameMaterial").append(", ");
            buf.append("b.emc_inadequada as inadequadaExame").append(", ");
            buf.append("b.prz_codigo as codigoPrazoEntrega").append(", ");
            buf.append("b.met_codigo as codigoMetodologia").append(", ");
            buf.append("b.emc_ordem as ordemExame").append(", ");
            buf.append("b.emc_pagina as paginaExame").append(", ");
            buf.append("b.emc_codigocbhpm as cbhpmExame").append(", ");
            buf.append("b.emc_codigoamb as ambExame").append(", ");
            buf.append("b.emc_conservacao as conservacaoExame").append(", ");
            buf.append("b.emc_diasconserva as diasConservacaoExame").append(", ");
            buf.append("b.emc_temperaturainicial as temperaturaInicialExame").append(", ");
            buf.append("b.emc_temperaturafinal as temperaturaFinalExame").append(", ");
            buf.append("b.emc_referencia as referenciaExame").append(", ");
            buf.append("b.emc_procedimento as procedimentoExame").append(", ");
            buf.append("b.emc_solicitarjejum as solicitarJejumExame").append(", ");
            buf.append("b.emc_obrigamedicamento as solicitarMedicamentoExame").append(", ");
            buf.append("b.emc_obrigadum as solicitarDUMExame").append(", ");
            buf.append("b.emc_obrigapeso as solicitarPesoExame").append(", ");
            buf.append("b.emc_obrigaaltura as solicitarAlturaExame").append(", ");
            buf.append("b.emc_obrigavolume as solicitarVolumeExame").append(", ");
            buf.append("b.emc_obrigatempodiurese as solicitarTempoDiureseExame").append(", ");
            buf.append("b.emc_instrcoleta as instrucaoColetaExame").append(", ");
            buf.append("b.emc_marcarexterno as marcarExternoExame").append(", ");
            buf.append("c.prz_descricao as descricaoPrazoEntrega").append(", ");
            buf.append("c.prz_prazo as rotinaPrazoEntrega").append(", ");
            buf.append("c.prz_dias as diasPrazoEntrega").append(", ");
            buf.append("c.prz_horaentrada as horaEntradaPrazoEntrega").append(", ");
            buf.append("c.prz_horasaida as horaSaidaPrazoEntrega").append(", ");
            buf.append("d.met_descricao as descricaoMetodologia").append(", ");
            buf.append("e.mco_codigo as codigoMaterialColetado").append(", ");
            buf.append("e.mco_descricao as descricaoMaterialColetado").append(", ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetado").append(", ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetado").append(", ");
            buf.append("f.set_codigo as codigoSetor").append(", ");
            buf.append("g.set_descricao as descricaoSetor").append(", ");
            buf.append("g.set_responsavel as responsavelSetor").append(", ");
            buf.append("g.set_cor as corSetor").append(", ");
            buf.append("g.set_sigla as siglaSetor").append(", ");
            buf.append("h.usr_codigo as codigoUsuario").append(", ");
            buf.append("h.usr_nome as nomeUsuario").append(", ");
            buf.append("r.rec_codigo as codigoRecipiente").append(", ");
            buf.append("r.rec_descricao as descricaoRecipiente").append(", ");
            buf.append("r.rec_tipo as tipoRecipiente").append(", ");
            buf.append("r.rec_capacidade as capacidadeRecipiente").append(", ");
            buf.append("u.unm_codigo as codigoUnidadeMedida").append(", ");
            buf.append("u.unm_descricao as descricaoUnidadeMedida").append(", ");

            // The volume alias has to agree with the table that the rc alias points to at the join
            // further down; both use the same test on tipo[0].
            if (getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
                buf.append(" rc.rco_volume as volumeUtilizadoExame").append(", ");
            } else {
                buf.append(" rc.rtr_volume as volumeUtilizadoExame").append(", ");
            }


            // Branch columns aliased to the names in CAMPOS_FILIAL. The string ends with a space
            // so that "from" follows directly.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // exames is the driving table. Because every join is a left join, an exam with no
            // material, sector or container still appears, with nulls in those columns.
            buf.append("from ").append("exames").append(" a ");

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo ")
                    .append(" and a.exa_codigo = b.exa_codigo ");

            buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo ")
                    .append(" and b.prz_codigo = c.prz_codigo ");

            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo ")
                    .append(" and b.met_codigo = d.met_codigo ");

            buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo ")
                    .append(" and b.mco_codigo = e.mco_codigo ");

            // Only examesetor rows flagged ese_default join, so an exam's non-default sectors do
            // not add extra lines.
            buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo ")
                    .append(" and a.exa_codigo = f.exa_codigo ")
                    .append(" and f.ese_default = true");

            buf.append(" left join setores g on a.fil_codigo = g.fil_codigo ")
                    .append(" and f.set_codigo = g.set_codigo ");

            // The user is joined by usr_codigo only, through the sector's responsible user, with
            // no branch condition.
            buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");

            if (getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
                // The rc alias points to recipcoleta or reciptriagem, matched on branch, exam and
                // material from b, so containers are listed per exam and material pair.
                buf.append(" left join recipcoleta rc on b.fil_codigo = rc.fil_codigo and b.exa_codigo = rc.exa_codigo and b.mco_codigo = rc.mco_codigo ");
            } else {
                buf.append(" left join reciptriagem rc on b.fil_codigo = rc.fil_codigo and b.exa_codigo = rc.exa_codigo and b.mco_codigo = rc.mco_codigo ");
            }

            // Container and unit rows hang off rc. When rc has no match, r and u are null and so
            // is the volume.
            buf.append("left join recipientes r on rc.fil_codigo = r.fil_codigo and rc.rec_codigo = r.rec_codigo ");

            buf.append("left join unidademedida u on r.fil_codigo = u.fil_codigo and r.unm_codigo = u.unm_codigo ");

            // Every row is limited to the default branch, the same condition the lookup filters
            // use.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);

            // A null selection means nothing was chosen, and no condition is added. For example,
            // selections "3" and "7" produce " and b.mco_codigo in (3, 7) ". Filtering on a
            // left-joined column also drops the rows where that column is null.
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                buf.append(" and b.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(materiais[i]);
                    if (i < (materiais.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Same pattern as the material filter, applied to the deadline code on examematcoleta.
            String[] prazos = getSelecionadosFiltro(FILTRO_PRAZO, 0);
            if (prazos != null) {
                buf.append(" and b.prz_codigo in (");
                for (int i = 0; i < prazos.length; i++) {
                    buf.append(prazos[i]);
                    if (i < (prazos.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Same pattern, applied to the methodology code on examematcoleta.
            String[] metodologia = getSelecionadosFiltro(FILTRO_METODOLOGIA, 0);
            if (metodologia != null) {
                buf.append(" and b.met_codigo in (");
                for (int i = 0; i < metodologia.length; i++) {
                    buf.append(metodologia[i]);
                    if (i < (metodologia.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filters on the default-sector link, so once a sector is chosen, exams with no
            // default sector disappear.
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                buf.append(" and f.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append(setor[i]);
                    if (i < (setor.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filters on the joined container code, so once a container is chosen, pairs with no
            // container for the selected type disappear.
            String[] recipiente = getSelecionadosFiltro(FILTRO_RECIPIENTE, 0);
            if (recipiente != null) {
                buf.append(" and r.rec_codigo in (");
                for (int i = 0; i < recipiente.length; i++) {
                    buf.append(recipiente[i]);
                    if (i < (recipiente.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // "Liberados" keeps a row only when neither the material link nor the exam is
            // forbidden, and "Proibidos" keeps it when either one is. Under SQL null rules, an
            // exam with no material row matches neither condition. "Todas" adds nothing.
            if (getFiltroCombo(FILTRO_SITUACAO_MATERIAL).equals(material[1])) {
                buf.append(" and (b.emc_proibido = false and not a.exa_proibido) ");
            } else if (getFiltroCombo(FILTRO_SITUACAO_MATERIAL).equals(material[2])) {
                buf.append(" and (b.emc_proibido = true or a.exa_proibido) ");
            }
            // The combo choice is the first sort key. a.exa_codigo keeps each exam's rows together,
            // and b.mco_codigo keeps each exam's materials in code order.
            buf.append(" order by ");
            // ordem[1] is "Descrição"; any other choice sorts by exam code.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.exa_descricao");
            } else {
                buf.append("a.exa_codigo");
            }
            buf.append(", a.exa_codigo, b.mco_codigo");

            // Runs the assembled query on the statement obtained at the start.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // With no rows, the user gets a warning and the print button is re-enabled; no layout
            // is loaded.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);

                // A do/while is used because the rs.next() above has already moved to the first
                // row, so that row must not be skipped.
                do {
                    // One array per row, filled in campos order so its positions match the model's
                    // columns.
                    Object[] o = new Object[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        // Any field whose name contains "tipoIdade" goes through Tipos.tipoIdade
                        // instead of getObject. A new field with that substring in its name will
                        // be converted as well.
                        o[i] = campos[i].indexOf("tipoIdade") >= 0 ? Tipos.tipoIdade(rs.getString(campos[i])) : rs.getObject(campos[i]);
                        // This runs after the generic read and replaces the value: getBoolean
                        // false becomes "Liberado" and true becomes "Proibido". JDBC getBoolean
                        // returns false for SQL null, so a row with no material link shows
                        // "Liberado".
                        if (campos[i].equals("proibidoExameMaterial")) {
                            if (!rs.getBoolean(campos[i])) {
                                o[i] = "Liberado";
                            } else {
                                o[i] = "Proibido";
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The buffer is cleared and reused for the layout query; the filter arrays still
                // hold the selections needed for the parameters.
                buf.delete(0, buf.length());

                // The layout is looked up by getModuloAcesso, which parseLong turns into
                // 811901120.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ")
                        .append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists, the print button is re-enabled and nothing else is
                // shown.
                if (rs.next()) {
                    // The printer comes from the local "impressoraRelatorio" parameter. The
                    // preview opens inside panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais
                            .getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // On close, the preview is cleared from panelCentro and the print button is
                    // re-enabled. On this path, that is the only place the button comes back.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Report parameters are the two combo texts plus each lookup selection joined
                    // with ", ".
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_SITUACAO_MATERIAL,
                            getFiltroCombo(FILTRO_SITUACAO_MATERIAL));

                    // Each list is rebuilt in the cleared buffer. For example, prazos {"2", "5"}
                    // gives "2, 5", and a null selection gives "".
                    buf.delete(0, buf.length());
                    if (materiais != null) {
                        for (int i = 0; i < materiais.length; i++) {
                            buf.append(materiais[i]);
                            if (i < (materiais.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (prazos != null) {
                        for (int i = 0; i < prazos.length; i++) {
                            buf.append(prazos[i]);
                            if (i < (prazos.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_PRAZO, buf.toString());

                    buf.delete(0, buf.length());
                    if (metodologia != null) {
                        for (int i = 0; i < metodologia.length; i++) {
                            buf.append(metodologia[i]);
                            if (i < (metodologia.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_METODOLOGIA, buf.toString());

                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < (setor.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SETOR, buf.toString());

                    buf.delete(0, buf.length());
                    if (recipiente != null) {
                        for (int i = 0; i < recipiente.length; i++) {
                            buf.append(recipiente[i]);
                            if (i < (recipiente.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_RECIPIENTE, buf.toString());

                    // rs now holds the layout row, while the data rows are already in modelo.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);

                    // Revalidates panelCentro so that content added by the generator is laid out
                    // again.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs holds at this point: the data rows when the query
            // came back empty, otherwise the layout query.
            rs.close();

            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this,
                    ex.getMessage(),
                    ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Shared identifier used both as the form's access module and as the rel_codigo key of the
     * report layout; parseLong drops the leading zero.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901120");
    }
}
