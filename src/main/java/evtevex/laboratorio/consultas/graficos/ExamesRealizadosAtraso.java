/*
 * Builds a pie chart and a printable report of late exams, which are requisition exams whose
 * expected delivery time comes before their typing or signing time. The constructor registers
 * every filter widget on the FrmGraficoPadrao base and passes itself as the consult listener.
 * consultarGrafico checks the hour-range inputs and assembles one SQL statement from whichever
 * filters are set. It runs the statement, merges the per-group late counts into one pie slice per
 * exam code and copies each group into a grid model. It then renders the chart to a Base64 image
 * and hands the model, the image and the filter summaries to a report generator whose layout is
 * read from relatoriosistema. consultarGrafico and novo both rebuild or clear the inherited
 * panelAbas and panelCentro panels, and they toggle the query button.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.ConsultarGraficoListener;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;

public class ExamesRealizadosAtraso extends FrmGraficoPadrao implements ConsultarGraficoListener {

    /**
     * Each key names a filter widget on the base form, and the getFiltro* calls read values back
     * by the same key. Most keys are also reused as parameter names in the map handed to the
     * report, so renaming one changes what the report layout must ask for.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_EXAMES = "filtroExames";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_MATERIAL_COLETADO = "filtroMaterialColetado";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_DATA = "filtroOpcaoData";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
    private final String FILTRO_APENAS_CONFERIDO = "apenasConferido";
    /**
     * This key is registered with adicionaNomeVariavel and later filled with the chart image as
     * Base64 text in the report parameter map.
     */
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    /**
     * This value is appended into the SQL as the literal false, so only rows whose
     * exr_avisarentrega is false or null are counted.
     */
    private final Boolean AVISAR_ENTREGA = false;
    private final String FILTRO_ALA = "filtroAla";
    private final String FILTRO_QUARTO = "filtroQuarto";
    private final String FILTRO_LEITO = "filtroLeito";
    private final String FILTRO_PRONTUARIO = "filtroProntuario";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * These are the grid model's column names, the ResultSet labels read for every row and the
     * configurator fields. Every entry, including those in Constantes.CAMPOS_FILIAL, must match an
     * alias in the outer SELECT or rs.getObject fails.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"contagem", "contagemExamesRealizados", "codigoExame", "descricaoExame", "codigoMaterial", "descricaoMaterial"});
    /**
     * This array is index-aligned with opcaoData, and the combo index picks the column. For
     * example, choosing "Prevista" (index 2) makes every date and hour bound compare
     * a.exr_dataentregaprev.
     */
    public static final String[] camposData = {"a.exr_datadigita", "a.exr_dataassina", "a.exr_dataentregaprev", "a.exr_datamaterial"};
    public static final String[] opcaoData = {"Digitação", "Conferência", "Prevista", "Coleta"};
    /**
     * The query step compares these labels by text with the combo selection to choose the
     * secondary ORDER BY key.
     */
    private final String[] ordem = new String[]{"Código", "Descrição", "Qtde. Atrasados"};

    /**
     * The filters and the report variable name are registered before montaTela() is called, and
     * the module codes and configurator fields are set afterwards.
     */
    public ExamesRealizadosAtraso() {
        super();
        montaBarraDescricao("Exames Realizados em Atraso", "Gráfico de Exames realizados em atraso", "consultas/cons_grafico_atraso.jpg");
        adicionaConsultaListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The lookup restriction is concatenated with Variaveis.filialPadrao when the form is
        // built, so these pick lists show only the default filial's rows, whatever filiais are
        // picked later.
        adicionaItemFiltro(FILTRO_EXAMES, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL_COLETADO, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ALA, "Ala", "alahospital", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ala_codigo", "ala_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroTexto(FILTRO_QUARTO, "Quarto:", 5);
        adicionaFiltroTexto(FILTRO_LEITO, "Leito:", 5);
        adicionaFiltroTexto(FILTRO_PRONTUARIO, "Prontuário:", 120);
        // Index 0 is the default, so with no change the date filters apply to a.exr_datadigita.
        adicionaFiltroCombo(FILTRO_DATA, "Campo data:", opcaoData, 0);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Both checks start unticked, so by default date and hour bounds are applied separately
        // and situation is not restricted.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de hora", false);
        adicionaFiltroCheck(FILTRO_APENAS_CONFERIDO, "Apenas conferidos", false);
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        montaTela();
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void consultarGrafico() {
        // In interval mode each bound is built by joining a date and an hour into one timestamp
        // literal, so all four values are required. A blank hour would otherwise leave a literal
        // holding only the date and a trailing space.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (Funcoes.textoVazio(getFiltroData(this.FILTRO_DATA_INICIAL))
                    || !Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))
                    || Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))
                    || !Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoConsultar(true);
                return;
            }
        }
        // The total holds the sum of contagem over all returned groups and is shown in the chart
        // subtitle.
        int total = 0;
        // After a successful run the query button becomes usable again only when no rows are found
        // or when the report's close action runs.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {
            // The grouped query is wrapped in an outer SELECT so the CONTAGEM > 0 test at the end
            // can filter on the aggregate alias.
            StringBuilder buf = new StringBuilder();
            buf.append("SELECT TAB.contagem, ");
            buf.append("       TAB.contagemExamesRealizados as contagemExamesRealizados, ");
            buf.append("       TAB.codigoExame,");
            buf.append("       TAB.descricaoExame,");
            buf.append("       TAB.codigoMaterial,");
            buf.append("       TAB.descricaoMaterial,");
            buf.append("       TAB.codigoFilial,");
            buf.append("       TAB.descricaoFilial,");
            buf.append("       TAB.cnpjFilial,");
            buf.append("       TAB.enderecoFilial,");
            buf.append("       TAB.complementoFilial,");
            buf.append("       TAB.cepFilial,");
            buf.append("       TAB.foneFilial,");
            buf.append("       TAB.faxFilial,");
            buf.append("       TAB.razaoSocialFilial,");
            buf.append("       TAB.CNESFilial,");
            buf.append("       TAB.codigoCidadeFilial,");
            buf.append("       TAB.descricaoCidadeFilial,");
            buf.append("       TAB.estadoCidadeFilial,");
            buf.append("       TAB.codigoBairroFilial,");
            buf.append("       TAB.descricaoBairroFilial");
            buf.append(" FROM (");
            // The count covers distinct concatenations of ab's filial, requisition and exam codes
            // with the material code. When the late join does not match, the ab columns are null,
            // the concatenation is null and count skips it. Two late rows with the same
            // requisition, exam and material therefore count once, while contagemExamesRealizados
            // counts every row in the group, late or not.
            buf.append(" select count(DISTINCT (cast(ab.fil_codigo AS text)||ab.req_codigo||exa.exa_codigo||mco.mco_codigo)) AS contagem, ");
            buf.append(" \t\tcount(a.exa_codigo) AS contagemExamesRealizados, ");
            buf.append(" \t\texa.exa_codigo as codigoExame, exa.exa_descricao as descricaoExame, ");
            buf.append(" \t\tmco.mco_codigo as codigoMaterial, mco.mco_descricao as descricaoMaterial, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append(" FROM examerequisicao a ");
            // The self-join condition tests only a's own timestamps, so ab rows for the same
            // filial, requisition and exam attach only when a's expected delivery precedes its
            // typing or signing time.
            buf.append("    left join examerequisicao ab on ab.fil_codigo = a.fil_codigo and ab.req_codigo = a.req_codigo and ab.exa_codigo = a.exa_codigo AND (a.exr_dataentregaprev < a.exr_datadigita OR a.exr_dataentregaprev < a.exr_dataassina)");
            buf.append("    left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // This is an inner join, so rows whose exam has no matching exames record are dropped
            // from every count.
            buf.append("\t\t\t\t join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            buf.append("\t\tleft join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
            // The sector comes from the default exam-sector link of ab, so it resolves only for
            // late rows. With a sector filter set, rows without a late match cannot pass.
            buf.append("    left join examesetor es on ab.fil_codigo = es.fil_codigo and ab.exa_codigo = es.exa_codigo and es.ese_default ");
            buf.append("    left join setores st on es.fil_codigo = st.fil_codigo and es.set_codigo = st.set_codigo ");
            buf.append("    left join alahospital ala on b.fil_codigo = ala.fil_codigo and b.ala_codigo = ala.ala_codigo ");

            // A null selection means no filial was picked, and the query then falls back to the
            // default filial. This also keeps filiais non-null for the report parameter built
            // later.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // The selected codes are quoted through listaLiterais, so a selection of 1 and 3
            // becomes in ('1', '3').
            buf.append(" where a.fil_codigo in (");
            buf.append(listaLiterais(filiais));
            buf.append(") ");

            if (getFiltroCheck(FILTRO_APENAS_CONFERIDO)) {
                //situação 'conferido'
                buf.append(" and ab.exr_situacao = 'C' ");
            }

            //filtro de datas e horas
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {

                // Without interval mode the date bounds compare only the date part and the hour
                // bounds compare only the time of day. For example, 01/03 to 05/03 with 08:00 to
                // 12:00 keeps the mornings of those five days only.
                if (Funcoes.verificaData(getFiltroData(this.FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as date) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(this.FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as date) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    // The column is cast to time and truncated to the minute before the
                    // comparison, so a value at 12:00:45 still passes an upper bound of 12:00.
                    buf.append(" and ").append("date_trunc('minute',").append("cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as time)) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and ").append("date_trunc('minute',").append("cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as time)) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }

            } else {
                // In interval mode each date is joined with its hour into one timestamp bound, so
                // the range is continuous. For example, 01/03 22:00 to 02/03 06:00 covers the
                // night between those days.
                if (Funcoes.verificaData(getFiltroData(this.FILTRO_DATA_INICIAL))) {
                    buf.append("  and date_trunc('minute', cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as timestamp)) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(this.FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and date_trunc('minute', cast(").append(camposData[getFiltroComboIndice(FILTRO_DATA)]).append(" as timestamp)) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            }
            //fim do filtro de datas e horas

            String[] exame = getSelecionadosFiltro(FILTRO_EXAMES, 0);
            // Each optional list filter adds its IN clause only when something is selected, since
            // a null selection places no restriction.
            if (exame != null) {
                buf.append(" and exa.exa_codigo in (");
                buf.append(listaLiterais(exame));
                buf.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                // The coleta, destino and convenio codes are columns of the requisition b, not of
                // the exam row.
                buf.append(" and b.col_codigo in (");
                buf.append(listaLiterais(coletas));
                buf.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                buf.append(" and b.des_codigo in (");
                buf.append(listaLiterais(destinos));
                buf.append(")");
            }

            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenios != null) {
                buf.append(" and b.con_codigo in (");
                buf.append(listaLiterais(convenios));
                buf.append(")");
            }

            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and st.set_codigo in (");
                buf.append(listaLiterais(setores));
                buf.append(")");
            }

            String[] alas = getSelecionadosFiltro(FILTRO_ALA, 0);
            if (alas != null) {
                buf.append(" and ala.ala_codigo in (");
                buf.append(listaLiterais(alas));
                buf.append(")");
            }
            // aspas simples duplicadas para não quebrar o literal SQL
            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_QUARTO))) {
                buf.append(" and b.req_quarto ilike '");
                buf.append(getFiltroTexto(FILTRO_QUARTO).replace("'", "''"));
                buf.append("'");
            }
            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_LEITO))) {
                buf.append(" and b.req_leito ilike '");
                buf.append(getFiltroTexto(FILTRO_LEITO).replace("'", "''"));
                buf.append("'");
            }
            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_PRONTUARIO))) {
                buf.append(" and b.req_prontuario ilike '");
                buf.append(getFiltroTexto(FILTRO_PRONTUARIO).replace("'", "''"));
                buf.append("'");
            }

            // This is the collected-material selection, matched against the material joined to the
            // exam row.
            String[] coletas2 = getSelecionadosFiltro(FILTRO_MATERIAL_COLETADO, 0);
            if (coletas2 != null) {
                buf.append(" and mco.mco_codigo in (");
                buf.append(listaLiterais(coletas2));
                buf.append(")");
            }
            // Deleted exam rows are excluded before grouping.
            buf.append(" and not a.exr_excluido ");
            buf.append(" and coalesce(a.exr_avisarentrega, false) = ").append(AVISAR_ENTREGA);
            // Groups are formed per exam and material within each filial. The entries of
            // CAMPOS_FILIAL are written into the GROUP BY list, so they must be names the inner
            // SELECT exposes.
            buf.append(" group by a.exa_codigo, ");
            buf.append(" \t\texa.exa_codigo, exa.exa_descricao, ");
            buf.append(" \t\tmco.mco_codigo,   mco.mco_descricao, ");
            buf.append(StringUtil.arrayParaString(Constantes.CAMPOS_FILIAL));
            // Groups are ordered by filial first, then by the key chosen in the Ordem combo. A
            // label matching none of the three options adds no second key.
            buf.append(" order by filial.fil_codigo ");

            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append(" ,a.exa_codigo asc ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append(" ,upper(to_ascii(exa.exa_descricao)) asc ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append(" ,contagem asc ");
            }
            // Groups with no late rows have contagem 0 and are removed here. For example, an exam
            // performed ten times with none late does not appear.
            buf.append(" )AS TAB WHERE TAB.CONTAGEM > 0");
            // Both panels are cleared before running the query, so an earlier chart or report is
            // gone even when the new query returns nothing.
            Statement st = Conexao.getStatement();
            panelAbas.removeAll();
            panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                int qtdeTotal = 0;
                // The first pass only sums the total. rs.first() then rewinds for the second pass,
                // which needs a scrollable result set, because first() on a forward-only set
                // throws SQLException.
                if (rs.next()) {
                    do {
                        total += rs.getInt("contagem");
                    } while (rs.next());

                    DefaultPieDataset pie = new DefaultPieDataset();
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    rs.first();
                    do {
                        // Slices are keyed by exam code only, while an exam can span several rows
                        // with different materials or filiais. getIndex returns -1 for an absent
                        // key, so later rows add to the existing slice. For example, material A
                        // with 3 and material B with 2 give that exam a slice of 5.
                        if (existeRegistros(pie.getIndex(rs.getString("codigoExame")))) {
                            pie.setValue(rs.getString("codigoExame"), pie.getValue(rs.getString("codigoExame")).intValue() + rs.getInt("contagem"));
                        } else {
                            pie.setValue(rs.getString("codigoExame"), rs.getInt("contagem"));
                        }

                        // Each row is copied in campos order, so the report gets one line per
                        // exam, material and filial group rather than one per slice.
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        modelo.addLine(o);
                    } while (rs.next());

                    // The label shows the key, the value and the percentage, with up to two
                    // decimals. For example, a slice of 5 out of a total of 20 reads "X: (5) 25%".
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    NumberFormat nfp = NumberFormat.getPercentInstance();
                    nfp.setMinimumFractionDigits(0);
                    nfp.setMaximumFractionDigits(2);

                    PiePlot plot = new PiePlot(pie);
                    StandardPieItemLabelGenerator labels = new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp);

                    plot.setLabelGenerator(labels);
                    plot.setLabelFont(getFonteLegenda());

                    JFreeChart chart = new JFreeChart("Exames Realizados em atraso", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

                    // The total equals the sum of all slice values, because both add the same
                    // contagem of every row.
                    TextTitle subtitulo = new TextTitle("Total de exames: " + total, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);

                    // The report parameters hold the selections as comma-joined text, with an
                    // empty string where nothing was selected. The date bounds are added only when
                    // they are valid dates.
                    Map<String, Object> var = new HashMap<String, Object>();

                    var.put(FILTRO_DATA, getFiltroCombo(FILTRO_DATA));

                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }

                    // The query buffer is reused and cleared before each join. Because filiais was
                    // given a default earlier, the filial parameter always lists either the
                    // selection or the default filial.
                    buf.delete(0, buf.length());
                    if (alas != null) {
                        for (int i = 0; i < alas.length; i++) {
                            buf.append(alas[i]);
                            if (i < alas.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_ALA, buf.toString());
                    var.put(FILTRO_QUARTO, getFiltroTexto(FILTRO_QUARTO));
                    var.put(FILTRO_LEITO, getFiltroTexto(FILTRO_LEITO));
                    var.put(FILTRO_PRONTUARIO, getFiltroTexto(FILTRO_PRONTUARIO));

                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (exame != null) {
                        for (int i = 0; i < exame.length; i++) {
                            buf.append(exame[i]);
                            if (i < exame.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_EXAMES, buf.toString());

                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());

                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());

                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (setores != null) {
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());

                    buf.delete(0, buf.length());
                    if (coletas2 != null) {
                        for (int i = 0; i < coletas2.length; i++) {
                            buf.append(coletas2[i]);
                            if (i < coletas2.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_MATERIAL_COLETADO, buf.toString());

                    // The background is set to white only for the exported image and then
                    // restored, so the on-screen ChartPanel keeps its original paint.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    // The chart is rendered at 1024x768, turned into bytes and stored as Base64
                    // text under the image variable for the report.
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));

                    chart.setBackgroundPaint(bgColor);

                    panelCentro.setLayout(new BorderLayout());

                    // Tab 0 holds the chart. Tab 1 starts as an empty JPanel that becomes the
                    // report generator's parent container.
                    panelAbas.insertTab("Gráfico", null, new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);

                    panelCentro.add(panelAbas, BorderLayout.CENTER);

                    buf.delete(0, buf.length());
                    // The report layout XML is looked up by the access module code. If no row
                    // exists, the chart tab still shows and the report tab stays empty.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());

                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        // The printer comes from the local parameter impressoraRelatorio, and the
                        // report is previewed at half zoom inside the Relatório tab.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.50F);
                        // This close action is where a successful consultation clears the screen
                        // and makes the query button usable again.
                        gerador.setAcaoFechar(new Runnable() {

                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });

                        // The generator receives the layout, the grid model whose columns are
                        // campos, and the parameter map that includes the chart image.
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelAbas.repaint();
                        panelAbas.revalidate();
                        panelCentro.repaint();
                        panelCentro.revalidate();
                    }
                } else {
                    // When no rows are found, the user is warned, the button is enabled again and
                    // the emptied centre panel is repainted.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                rs.close();
            } catch (SQLException ex) {
                // SQL errors are reported here, and execution then continues to close the
                // statement and restore the cursor.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
            }

            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            // This outer handler catches failures not raised as SQLException, such as errors while
            // building the query or the report.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
        }
    }

    /**
     * A JFreeChart getIndex result of -1 marks an absent key. Any index of 0 or more means the
     * slice already exists, so 0 (the first slice) returns true.
     */
    private boolean existeRegistros(int quantidade) {
        return quantidade >= 0;
    }

    /**
     * Each value is wrapped in single quotes with embedded quotes doubled, and the values are
     * joined by a comma and a space. For example, {"1", "O'B"} gives '1', 'O''B'. A null element
     * becomes 'null', and an empty array gives an empty string.
     */
    private static String listaLiterais(String[] valores) {
        StringBuilder lista = new StringBuilder();
        for (int i = 0; i < valores.length; i++) {
            lista.append('\'').append(String.valueOf(valores[i]).replace("'", "''")).append('\'');
            if (i < valores.length - 1) {
                lista.append(", ");
            }
        }
        return lista.toString();
    }

    /**
     * The code is parsed as a long, so the leading zero is dropped. It sets the access module and
     * selects the report layout row.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0700501200");
    }

    /**
     * This code is passed to setModuloConfigurar in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0700501201");
    }

    /**
     * The form is reset by removing and repainting both panels and enabling the query button,
     * without touching the filter values.
     */
    @Override
    public void novo() {
        panelAbas.removeAll();
        panelCentro.removeAll();
        panelAbas.repaint();
        panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }
}
