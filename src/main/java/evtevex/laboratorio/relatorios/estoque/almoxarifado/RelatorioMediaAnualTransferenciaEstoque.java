/*
 * Builds a stock report of how much of each material was transferred between stock cells in each
 * of twelve consecutive months ending at a chosen month, plus the monthly average. The constructor
 * registers lookup filters, a month combo and checkboxes with the FrmRelPadrao base and registers
 * this object as its print listener. imprimirPressionado first asks the database for the twelve
 * month start dates, then selects one line per filial and material (and destination cell when
 * grouping). For each line preencheTotais runs one sum query per month. The resulting
 * ModeloGridTable, the layout XML stored under the access module code and a map of filter
 * descriptions go to Gerador for preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen and print handler for the annual transfer average report; filter keys below double as
 * keys of the parameter map sent to the layout.
 */
public class RelatorioMediaAnualTransferenciaEstoque extends FrmRelPadrao
        implements ImprimirRelatorioListener {

    //Variaveis do relatorio:
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CELULA_ESTOQUE = "filtroCelulaEstoque";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    private final String FILTRO_INATIVOS = "filtroInativo";//checkbox
    private final String FILTRO_AGRUPAR = "agrupaCelula";
    private final String FILTRO_AVISO_REPOSICAO = "apenasPontoReposicao";
    /**
     * Public and static, unlike the other keys; its value is also the literal key used for the
     * date parameter in the map.
     */
    public static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    //Usar o array de campos para dentro da classe, para contemplar os campos no gerador.
    private static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,

            new String[]{"codigoCelulaDestino", "mediaQtdeTransferencia", "descricaoCelulaDestino",
            "codigoMaterial","descricaoMaterial", "codigoUnidadeMedida", "descricaoUnidadeMedida",
            "descricaoTipoMaterial", "pontoReposicaoMaterial", "totalPeps", "totalUeps", "totalCmc"});
    /**
     * Only read by the constructor, to supply the zero-based current month as the combo's default
     * argument, e.g. 4 when the current month is May.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The first twelve names receive the month start dates and the last twelve the per-month
     * quantities; the loops below depend on this order.
     */
    private final static String[] campos_totais = new String[]{"mes1", "mes2", "mes3", "mes4",
            "mes5", "mes6", "mes7", "mes8", "mes9", "mes10", "mes11", "mes12","totalMes1", "totalMes2", "totalMes3", "totalMes4",
            "totalMes5", "totalMes6", "totalMes7", "totalMes8", "totalMes9", "totalMes10", "totalMes11", "totalMes12"};

    public RelatorioMediaAnualTransferenciaEstoque() {
        //Titulo;Info;path-icone
        montaBarraDescricao("<html>Relatório de Média anual de transferência <br>entre estoques</html>",
                "Listagem da média de transferência entre estoques anual",
                "relatorios/rel_estoque_almoxarifado_media_anual_transf_estoque_material.jpg");
        //Nome do filtro Interno, Label do filtro, tabela, sql local, nivel, campos, descricoes campos, tamanhos campos
        //tamanho 0 = elastico
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta",
                null,
                1,

                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Cell, material and type lookups are limited to the default filial, even when other
        // filiais are chosen in the first filter.
        adicionaItemFiltro(FILTRO_CELULA_ESTOQUE, "Célula Estoque", "celulaestoque",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,

                new String[]{"cel_codigo", "cel_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"mat_codigo", "mat_descricao"},
                new String[]{"Código", "Descrição",},
                new int[]{70, 0});

        adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"tpm_codigo", "tpm_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        adicionaFiltroCombo(FILTRO_DATA_FINAL, "Mês anterior:", new Object[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, calendar.get(calendar.MONTH));
        adicionaFiltroCheck(FILTRO_INATIVOS, "Apresentar inativos", false);
        adicionaFiltroCheck(FILTRO_AGRUPAR, "Agrupar Célula", false);
        adicionaFiltroCheck(FILTRO_AVISO_REPOSICAO, "<html>Apresentar apenas <br>com aviso de reposição</html>", false);
        //Adicionando o relatorio ao listener
        adicionaRelatorioListener(this);
        // The same codes are read statically elsewhere; the access code is also the key of the
        // stored report layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The configurator receives the base columns followed by the monthly columns, the same
        // layout used for the grid model.
        setCamposConfigurador(ArraysUtil.concatenar(campos, campos_totais));
    }


    //Metodo para pegar o modulo de acesso
    public static long getModuloAcesso() {
        // Long.parseLong drops the leading zero, so the value is 801001100.
        return Long.parseLong("0801001100");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0801001101");
    }




    //Ao fechar o relatorio o this.panelCentro é zerado;
    // neste não se usa trocaPainelCentro()
    @Override
    public void imprimirPressionado() {


        // The combo holds Integer values 1 to 12, so the text is the month number without padding.
        String mesSelecionadoReferencia = String.valueOf(getFiltroCombo(FILTRO_DATA_FINAL).toString());
        // Pads e.g. 3 to "03" so dataFinal fits the yyyy-MM-dd pattern parsed below.
        if(mesSelecionadoReferencia.length() == 1){
            mesSelecionadoReferencia = "0"+mesSelecionadoReferencia;
        }
        Calendar dtAtual = Calendar.getInstance();
        Calendar dtMes = Calendar.getInstance();
        // The day is set to 1 before changing the month so a current day of 31 cannot roll a short
        // month such as February into the next one.
        dtMes.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, so combo value 3 becomes index 2.
        dtMes.set(Calendar.MONTH, Integer.parseInt(mesSelecionadoReferencia) - 1);
        // Restores today's day, capped at the month's length: on the 31st with month 4 selected
        // the day becomes 30.
        dtMes.set(Calendar.DAY_OF_MONTH, Math.min(dtAtual.get(Calendar.DAY_OF_MONTH), dtMes.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The year and day come from today, the day capped at the last day of the selected month,
        // and only the month comes from the combo.
        String dataFinal = Funcoes.formataData("yyyy",dtAtual.getTime()) + "-" + mesSelecionadoReferencia + "-" + Funcoes.formataData("dd",dtMes.getTime());

        // After this shift dtAtual is used only for the day and year of the printed date
        // parameter; with selected month 12 it moves back a whole year.
        dtAtual.add(Calendar.MONTH, -Integer.parseInt(mesSelecionadoReferencia));

        Date dataFiltro = Funcoes.getData("yyyy-MM-dd", dataFinal);
        Calendar car = Calendar.getInstance();
        car.setTime(dataFiltro);
        // dataInicio is ten months before dataFinal; Calendar.add clamps the day, so December 31
        // becomes the last day of February.
        car.add(car.MONTH,-10);
        Date dataInicio = car.getTime();
        // car is moved back one more month and, since Calendar.MONTH is zero-based, one is added,
        // so mes is one less than the month of dataInicio. For
        // example, with selected month 12, dataInicio falls in month 2, mes is 1 and dataBase is
        // "01/1/ano", so mes1 is January and mes12 is the selected month.
        car.add(car.MONTH, -1);
        int mes = car.get(car.MONTH) + 1;
        int ano = car.get(car.YEAR);


        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        // The month is not zero-padded here; the DD/MM/YYYY mask of to_timestamp accepts it.
        String dataBase = "01/"+mes+"/"+ano;

        // A table-less query that only computes dates: each column is the first instant of a
        // month, from mes1 up to eleven months later in mes12.
        buf.append(" select date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) as mes1 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '1 month' as mes2 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '2 month' as mes3 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '3 month' as mes4 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '4 month' as mes5 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '5 month' as mes6 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '6 month' as mes7 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '7 month' as mes8 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '8 month' as mes9 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '9 month' as mes10 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '10 month' as mes11 ");
        buf.append("       ,date_trunc('month', to_timestamp('"+dataBase+"', 'DD/MM/YYYY')) + interval '11 month' as mes12 ");

        String[] arrayMeses = new String[12];

        try {
            ResultSet rs= null;
            rs = Conexao.executeQuery(st, buf.toString());
            // The query yields one row; column mesN goes to arrayMeses[N-1] as timestamp text,
            // later cast to date in preencheTotais.
            if (rs.next()) {
                for (int j = 1; j <= arrayMeses.length; j++) {
                    arrayMeses[j - 1] = rs.getString("mes"+j);
                }
            }
        }catch (SQLException e1){
            // The error is shown and the button re-enabled, but execution continues with whatever
            // arrayMeses holds.
            ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        // The same builder is cleared and reused for the main query.
        buf.delete(0, buf.length());
        buf.append("Select distinct ");
        // Placeholder column; its value in the grid is replaced by the average computed in
        // preencheTotais.
        buf.append("\t\t\t 0 mediaQtdeTransferencia ");
        // With grouping the destination cell becomes part of each distinct line, so one material
        // can yield several lines, one per cell.
        if (getFiltroCheck(FILTRO_AGRUPAR)) {
            buf.append("       ,a.cel_coddestino                 as codigoCelulaDestino    ");
            buf.append("  		 ,upper(celdestino.cel_descricao)  as descricaoCelulaDestino ");
        }
        buf.append("       ,tpm.tpm_descricao                as descricaoTipoMaterial      ");
        buf.append("  		 ,mat.mat_codigo 							   as codigoMaterial         ");
        buf.append("  		 ,upper(mat.mat_descricao) 			   as descricaoMaterial      ");
        buf.append("  		 ,unm.unm_codigo 							   as codigoUnidadeMedida    ");
        buf.append("  		 ,unm.unm_descricao 						 as descricaoUnidadeMedida ");
        // The trailing commas chain into the filial columns appended next, whose aliases feed the
        // filial fields of campos.
        buf.append("\t\t\t ,mat.mat_ptoreposicao             as pontoReposicaoMaterial, ");
        buf.append("  		 saldoest.sde_totalpeps as totalpeps,                        ");
        buf.append("  		 saldoest.sde_totalueps as totalueps,                        ");
        buf.append("  		 saldoest.sde_totalcmc as totalcmc,                          ");

        buf.append(
                        "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
                                "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial " );

        buf.append(" from transfestoque a 																											 				");
        buf.append(" join transfestoquematerial trm  on a.fil_codigo = trm.fil_codigo and a.tra_codigo = trm.tra_codigo 		");
        buf.append(" join celulaestoque celorigem  	 on a.fil_codigo = celorigem.fil_codigo and a.cel_codorigem = celorigem.cel_codigo ");
        if (getFiltroCheck(FILTRO_AGRUPAR)) {
            buf.append(" join celulaestoque celdestino   on a.fil_codigo = celdestino.fil_codigo and a.cel_coddestino = celdestino.cel_codigo ");
        }
        buf.append(" join material mat on trm.fil_codigo = mat.fil_codigo and trm.mat_codigo = mat.mat_codigo ");
        buf.append(" join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
        buf.append(" join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
        // Left join keeps materials without a balance, and the subquery restricts it to the
        // material's most recent sde_data.
        buf.append(" left join saldoestoque saldoest on (mat.fil_codigo = saldoest.fil_codigo and mat.mat_codigo = saldoest.mat_codigo) ");
        buf.append(" and (saldoest.sde_data = (select MAX(sde_data) from saldoestoque se where mat.fil_codigo = se.fil_codigo and mat.mat_codigo = se.mat_codigo)) ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        // Without a selected filial the report falls back to the default filial, so filiais is
        // never null here.
        if (filiais == null) filiais = new String[]{Variaveis.filialPadrao};
        // Because filiais is non-null this call emits the where clause, which the following "and"
        // filters rely on.
        concatenaFiltroSql(buf, "where", "filial.fil_codigo", filiais, false);
        String[] celula = getSelecionadosFiltro(FILTRO_CELULA_ESTOQUE, 0);
        // The cell filter applies to the destination cell whether or not grouping is on.
        concatenaFiltroSql(buf, "and", "a.cel_coddestino", celula, false);
        String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
        concatenaFiltroSql(buf, "and", "mat.mat_codigo", material, false);
        String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
        concatenaFiltroSql(buf, "and", "tpm.tpm_codigo", tipoMaterial, false);


        // Items and transfers with a cancellation date are both excluded.
        buf.append(" and trm.trm_datacancelamento IS NULL ");
        buf.append(" and a.tra_datacancelamento IS NULL ");
        // The period filter is added only when dataFinal passes verificaData; the range includes
        // both end dates.
        if (Funcoes.verificaData(dataFinal)) {
            buf.append(" " +
                    " and cast(a.tra_datahora as date) between cast('")
                    .append(Funcoes.formataData("yyyy/MM/dd", dataInicio))
                    .append("' as date ) ").append(" AND cast('")
                    .append(Funcoes.formataData("yyyy/MM/dd", dataFinal)).append("' as date)");
        }

        // Inactive materials are dropped unless the checkbox asks for them.
        if (!getFiltroCheck(FILTRO_INATIVOS)) {
            buf.append(" and not mat.mat_inativo ");
        }
        if (getFiltroCheck(FILTRO_AVISO_REPOSICAO)) {
            buf.append(" and mat.mat_reposicaoautomatica = true ");
        }


        // Ordering keeps each filial's lines, and each destination cell's when grouping, together
        // in the report.
        buf.append(" order by filial.fil_codigo,  ");
        if (getFiltroCheck(FILTRO_AGRUPAR)) {
            buf.append("					codigoCelulaDestino, ");
        }
        buf.append("					codigoMaterial ");


        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // Grid columns are campos followed by campos_totais; findColumn maps each name to its
            // index in this layout.
            String[] camposGeral = ArraysUtil.concatenar(campos, campos_totais);

            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(camposGeral);
                do {
                    Object[] o = new Object[camposGeral.length];
                    // contador tracks which mesN name is expected next, so only mes1 to mes12
                    // receive dates.
                    int contador = 1;
                    // For i from 0 to 11 the names are mes1 to mes12 and take arrayMeses[i]; for i
                    // of 12 and above the names start with totalMes and never match "mes13".
                    for(int i=0; i<campos_totais.length; i++) {
                        if(campos_totais[i].equalsIgnoreCase("mes" + contador)){
                            o[modelo.findColumn(campos_totais[i])] = arrayMeses[i];
                            contador++;
                        }
                    }

                    // Result set columns are looked up by the campos names; JDBC label lookup
                    // ignores case, so alias totalpeps matches totalPeps.
                    for (int i = 0; i < campos.length; i++) {
                        // Without grouping the two cell columns are not selected, and asking the
                        // result set for an absent label would throw, so they stay null.
                        if(!getFiltroCheck(FILTRO_AGRUPAR)) {
                            if(campos[i].equalsIgnoreCase("codigoCelulaDestino")
                                    || campos[i].equalsIgnoreCase("descricaoCelulaDestino")){
                            }else{
                                o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                            }
                        }else {
                            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                        }
                    }
                    // Must run before rs.next(), since it reads the current row's filial, material
                    // and cell.
                    preencheTotais(modelo,o,arrayMeses,rs);
                    modelo.addLine(o);
                } while (rs.next());
                // The main result set is exhausted, so rs and the statement are reused to fetch
                // the layout stored under the access code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(Float.valueOf("1"));
                    // Closing the preview clears the panel and re-enables printing.
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);


                        }
                    });
                    //Para mandar variáveis para o relatorio (jrxml), preenchendo os dados do quadro do relatorio
                    Map<String, Object> var = new HashMap<String, Object>();
                    // Day and year come from the shifted dtAtual, the month from the combo, giving
                    // dd-MM-yyyy.
                    var.put("filtroDataFinal", Funcoes.formataData("dd", dtAtual.getTime())+"-"+mesSelecionadoReferencia +"-"+Funcoes.formataData("yyyy", dtAtual.getTime()));
                    //Para os demais
                    var.put(FILTRO_INATIVOS, getFiltroCheck(FILTRO_INATIVOS) ? "Sim" : "Não");
                    var.put(FILTRO_AVISO_REPOSICAO, getFiltroCheck(FILTRO_AVISO_REPOSICAO) ? "Sim" : "Não");
                    var.put(FILTRO_AGRUPAR, getFiltroCheck(FILTRO_AGRUPAR) ? "Sim" : "Não");

                    //Gerando a String do array para o relatorio
                    concatenarFiltro(buf, filiais, var, FILTRO_FILIAL);
                    // Each call clears buf and stores the comma-joined selection, or an empty
                    // string when nothing was selected.
                    concatenarFiltro(buf, celula, var, FILTRO_CELULA_ESTOQUE);
                    concatenarFiltro(buf, material, var, FILTRO_MATERIAL);
                    concatenarFiltro(buf, tipoMaterial, var, FILTRO_TIPO_MATERIAL);
                    //modelo, map var
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Reached when the main query returns no lines.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception e) {
            // Any failure in the main query, totals or report generation is shown and printing
            // re-enabled.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Exceptions are caught above, so the wait cursor is reset on every path.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Clears buf and joins the values with commas under descFiltro in var, e.g. {"1","3"} gives
     * "1,3"; a null array gives an empty string.
     */
    public void concatenarFiltro(StringBuilder buf, String[] filtro,
                                 Map<String, Object> var, String descFiltro) {
        buf.delete(0, buf.length());
        if (filtro != null) {
            for (int i = 0; i < filtro.length; i++) {
                buf.append(filtro[i]);
                if (i < filtro.length - 1) {
                    buf.append(",");
                }
            }
        }
        var.put(descFiltro, buf.toString());
    }


    /**
     * Appends " inicio coluna in (v1,v2)", e.g. "where", "filial.fil_codigo" and {"1","3"} give "
     * where filial.fil_codigo in (1,3)"; a null filter appends nothing. Values are inserted as
     * given, unquoted when temAspas is false, as in every call here.
     */
    public void concatenaFiltroSql(StringBuilder buf, String inicio, String coluna, String[] filtro, boolean temAspas) {
        if (filtro != null) {
            buf.append(" ").append(inicio).append(" ").append(coluna).append(" in (");
            for (int i = 0; i < filtro.length; i++) {
                if (temAspas) {
                    buf.append("' ");
                }
                buf.append(filtro[i]);
                if (temAspas) {
                    buf.append("' ");
                }
                if (i < filtro.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }
    }


    //Preenche a quantidade transferida em cada mes e a media do periodo
    private void preencheTotais(ModeloGridTable modelo, Object[] o, String[] arrayMeses, ResultSet rsMaterial) {
        StringBuilder buf = new StringBuilder();
        // Takes its own statement instead of the caller's, whose result set is still being walked;
        // JDBC closes a statement's open result set when it runs another query.
        Statement st = Conexao.getStatement();
        int contador = 1;
        // Sum of the twelve monthly quantities, divided into the average after the loop.
        BigDecimal totalQuantidade = BigDecimal.ZERO;
        BigDecimal qtde = BigDecimal.ZERO;
        String mesano = "";

        try {
            // One query per month, so each grid line costs twelve round trips.
            for (int i = 0; i < arrayMeses.length; i++) {
                buf.delete(0, buf.length());
                buf.append("select ");
                buf.append("\tsum(b.trm_quantidade) as totalMes ");
                buf.append(" from transfestoque a ");
                buf.append("\tleft join transfestoquematerial b ON a.fil_codigo = b.fil_codigo AND a.tra_codigo = b.tra_codigo ");
                // Filial and material come from the caller's current row; cell, material and type
                // filters of the main query are not applied here beyond this.
                buf.append(" where a.fil_codigo = " + rsMaterial.getObject("codigoFilial"));
                buf.append("\t\t\tand b.mat_codigo = " + rsMaterial.getObject("codigoMaterial"));

                // Only when grouping is the sum restricted to the line's destination cell;
                // otherwise all destinations are summed.
                if (getFiltroCheck(FILTRO_AGRUPAR)) {
                    buf.append("\t\t\tand a.cel_coddestino = " + rsMaterial.getObject("codigoCelulaDestino"));
                }
                // Each month spans from its first day up to, but not including, the first day of
                // the next month.
                buf.append("\t\t\tand a.tra_datahora >= cast('" + arrayMeses[i] + "' as date)");
                buf.append("\t\t\tand a.tra_datahora < (cast('" + arrayMeses[i] + "' as date) + interval '1 month')");
                buf.append(" and b.trm_datacancelamento IS NULL ");
                buf.append(" and a.tra_datacancelamento IS NULL ");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // An aggregate query returns one row even when nothing matches, with a null sum.
                if (rs.next()) {
                    for (int j = 0; j < campos_totais.length; j++) {
                        if (campos_totais[j].equals("totalMes" + contador)) {
                            // A null sum counts as zero, so months without transfers show 0 and
                            // still weigh in the average.
                            qtde = rs.getBigDecimal("totalMes") != null ? rs.getBigDecimal("totalMes") : BigDecimal.ZERO;
                            o[modelo.findColumn(campos_totais[j])] = qtde;
                            totalQuantidade = totalQuantidade.add(qtde);
                        }
                    }
                }
                contador++;
            }
            // After a full loop contador-1 equals 12, so the average divides by twelve, e.g. a
            // total of 30 gives 2.5000.
            if(contador-1 == arrayMeses.length){
                // Scale 4 with the rounding mode configured in ParametrosGerais.
                totalQuantidade = totalQuantidade.divide(new BigDecimal(""+(contador-1)), 4, ParametrosGerais.getArredondamentoPrecoExame());
                o[modelo.findColumn("mediaQtdeTransferencia")] = totalQuantidade;

            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            // The statement is closed whether or not a month query failed.
            Conexao.fecharStatement(st);
        }

    }

}
