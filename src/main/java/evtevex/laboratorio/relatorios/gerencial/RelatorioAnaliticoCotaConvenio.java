/*
 * Builds a report screen that lists, per branch and agreement, the agreement's limit policy
 * (quota, credit or health-unit exams) and how much of it was used in a chosen period. The
 * constructor registers the filters on the FrmRelPadrao base and registers the class as its print
 * listener. imprimirPressionado checks the dates and assembles one SQL query. For each row it
 * calls the static getUtilizadoPoliticaCota or getUtilizadoPoliticaCredito helpers, fills a
 * ModeloGridTable in the order of campos, and renders it with a layout XML found by the policy's
 * access code. Each helper opens and closes its own Statement.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.joda.time.DateTime;

/**
 * Registers itself through adicionaRelatorioListener in the constructor, so the base form calls
 * imprimirPressionado to produce the report.
 */
public class RelatorioAnaliticoCotaConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Sort labels, matched by exact text against the order combo in imprimirPressionado. Renaming
     * one without changing that matching makes the ORDER BY skip its column.
     */
    private final String[] ordem = {"Código", "Descrição"};

    /**
     * Column names for the grid model and the index order of every row array. Each entry is either
     * computed in the row loop or read with rs.getObject under the same name, so a new entry must
     * match a SQL alias or get its own branch. It is also handed to setCamposConfigurador.
     */
    private final String[] campos = {"codigoFilial", "valorCota", "codigoConvenio", "descricaoFilial", "fantasiaConvenio",
        "razaoSocialConvenio", "razaoSocialFilial", "tipoPoliticaCotaConvenio", "politicaCotaConvenio", "valorPoliticaCotaConvenio",
        "valorCotaAtual", "consumoPoliticaCotaConvenio", "consumoPoliticaCreditoConvenio", "valorCotaConvenio",
        "valorCreditoConvenio", "consumoPoliticaCotaUnidadeSaude", "saldoPoliticaCotaUnidadeSaude", "descricaoUnidadeSaude", "codigoUnidadeSaude"};

    /**
     * Policy labels for the combo. "Todas" adds no policy condition. The other labels become
     * con_tipopolitica letters through retornaTipoPolitica. "Unidade de Saúde" also changes the
     * access code and the sort columns.
     */
    private final String[] politica = {"Todas", "Nenhuma",  "Cota",  "Crédito",  "Unidade de Saúde"};

    /**
     * Index 0 filters requisitions by req_data and index 1 by req_dtfatura. The comparison uses
     * the combo's text.
     */
    private final String[] tipoData = {"Data Requisição", "Data Fatura"};

    /**
     * These keys name the filters on the base form and are reused as keys in the parameter map
     * sent to the report.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";

    private final String FILTRO_FILIAL = "filtroFilial";

    private final String FILTRO_POLITICA = "filtroPolitica";

    private final String FILTRO_POLITICA_COTA = "filtroPoliticaCota";

    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

    private final String FILTRO_DATA_FINAL = "filtroDataFinal";

    private final String FILTRO_ORDEM = "ordemRelatorio";

    private final String FILTRO_TIPODATA = "tipoData";

    /**
     * Raw dd/MM/yyyy text of the date filters, cleared at the start of each print. The SQL bounds
     * and the usage helpers get these unwidened values, not the month-widened dates.
     */
    private String dataInicialEscolhida = "";

    private String dataFinalEscolhida = "";

    /**
     * Kept so a failed date check can move focus back to the field.
     */
    private TTextField componenteDataInicial = null;

    private TTextField componenteDataFinal = null;

    /**
     * Order matters: the policy combo must be registered before the last lines read it through
     * getFiltroCombo to set the module codes.
     */
    public RelatorioAnaliticoCotaConvenio() {
        montaBarraDescricao("Relatório de cota por convênio", "Listagem de cota por convênio", "relatorios/rel_cota_por_convenio.jpg");
        adicionaRelatorioListener(this);

	// Branch lookup over filiais_postocoleta with no restriction, showing code and description.
	adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
	// Agreement lookup limited to the default branch as it stands when the screen is built.
	adicionaItemFiltro(FILTRO_CONVENIO, "Convênio",  "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});

        JComboBox politicaBox = this.adicionaRetornaFiltroCombo(FILTRO_POLITICA, "Política:", politica, 0);
        politicaBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // On each policy change the configure code is computed from an empty label, so it
                // is the default configure code. The access code follows the selected label.
                setModuloConfigurar(getModuloConfigurar(""));
                setModuloAcesso(getModuloAcesso(getFiltroCombo(FILTRO_POLITICA).toString()));
            }
        });
	
        this.adicionaFiltroCombo(FILTRO_TIPODATA, "Data:", tipoData, 0);
	componenteDataInicial = this.adicionaRetornaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
	componenteDataFinal = this.adicionaRetornaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // At construction the combo holds its first entry, "Todas", so both codes start as their
        // defaults.
        setModuloConfigurar(getModuloConfigurar(getFiltroCombo(FILTRO_POLITICA).toString()));
        setModuloAcesso(getModuloAcesso(getFiltroCombo(FILTRO_POLITICA).toString()));
        setCamposConfigurador(campos);
    }

    /**
     * Maps a policy label to a numeric module code: "Unidade de Saúde" gets its own code and every
     * other label the default. The value is used both for setModuloAcesso and as rel_codigo when
     * loading the report layout. Long.parseLong drops the leading zero, so "0880400900" becomes
     * 880400900.
     */
    public static long getModuloAcesso(String politica) {
        String acesso = "0880400900";
        switch(politica) {
            case "Unidade de Saúde": {
                acesso = "0880400902";
                break;
            }
        }
    	return Long.parseLong(acesso);
    }

    /**
     * Returns the default access code whatever policy is selected.
     */
    public static long getModuloAcesso() {
        String acesso = "0880400900";
        return Long.parseLong(acesso);
    }

    /**
     * Same mapping as getModuloAcesso but with a different default code. Only "Unidade de Saúde"
     * shares a code with the access mapping.
     */
    private long getModuloConfigurar(String politica) {
    	String acesso = "0880400901";
        switch(politica) {
            case "Unidade de Saúde": {
                acesso = "0880400902";
                break;
            }
        }
    	return Long.parseLong(acesso);
    }

    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // This statement is used for the main query and the layout lookup and is closed after the
        // try block, including after a failure.
        Statement statement = Conexao.getStatement();
        // Reset so dates from an earlier print cannot leak into this one.
        dataInicialEscolhida = "";
        dataFinalEscolhida = "";
        Date dataInicial = null;
        Date dataFinal = null;
        Map<String,Object> parametros = new HashMap<>();
        String tipoDataEscolhida = getFiltroCombo(FILTRO_TIPODATA).toString();

	// Both dates are required. On a failed check the method warns, re-enables printing, focuses
	// the field and returns before any query.
	if(!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
	    Funcoes.mensagem(this, "Informe a data inicial.", JOptionPane.WARNING_MESSAGE);
	    setCursor(Cursor.getDefaultCursor());
	    habilitaBotaoImprimir(true);
            ScreenUtil.requisitarFoco(componenteDataInicial);
	    return;
	} if(!Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
	    Funcoes.mensagem(this, "Informe a data final.", JOptionPane.WARNING_MESSAGE);
	    setCursor(Cursor.getDefaultCursor());
	    habilitaBotaoImprimir(true);
            ScreenUtil.requisitarFoco(componenteDataFinal);
	    return;
	} if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            dataInicialEscolhida = getFiltroData(FILTRO_DATA_INICIAL);
            dataFinalEscolhida = getFiltroData(FILTRO_DATA_FINAL);

            try {
            	Calendar calInicial = Calendar.getInstance();
            	dataInicial = Funcoes.getData("dd/MM/yyyy", dataInicialEscolhida);
            	calInicial.setTime(dataInicial);
            	// The start date is moved to day 1 of its month and the end date to the last day
            	// of its month. For example, a start on day 15 becomes day 1, and an end in a
            	// 30-day month becomes day 30. These widened dates are used only for qtdMeses.
            	calInicial.set(Calendar.DAY_OF_MONTH, 1);
            	dataInicial = calInicial.getTime();

            	Calendar calFinal = Calendar.getInstance();
            	dataFinal = Funcoes.getData("dd/MM/yyyy", dataFinalEscolhida);
            	calFinal.setTime(dataFinal);
	    	calFinal.set(Calendar.DAY_OF_MONTH, calFinal.getActualMaximum(Calendar.DAY_OF_MONTH));
            	dataFinal = calFinal.getTime();
            } catch(Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAnaliticoCotaConvenio");
            }
        }

        try {
            StringBuilder buf = new StringBuilder();
            buf.append("SELECT DISTINCT fpc.fil_codigo as codigoFilial,con.con_codigo as codigoConvenio,");
            // qtdMeses is the whole months between the widened dates, computed as years×12 +
            // months of PostgreSQL age(). For example, day 1 of a month to the last day of two
            // months later gives an age of 2 months and some days, so qtdMeses is 2. Java
            // multiplies the monthly values by qtdMeses+1, here 3.
            buf.append(" COALESCE((SELECT EXTRACT(year FROM age('").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("','").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'))*12 + EXTRACT(month FROM age('").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("','").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'))");
            buf.append(" ),0) as qtdMeses,");
            buf.append("fpc.fil_descricao as descricaoFilial,con.con_fantasia as fantasiaConvenio,");
            buf.append("con.con_razao as razaoSocialConvenio,");
            // con_tipopolitica is selected raw as well, because the row loop reads it by that name
            // to choose how each column is computed.
            buf.append("fpc.fil_razaosocial as razaoSocialFilial,con.con_tipopolitica,con.con_tipopolitica as politicaCotaConvenio,");
            // Turns the policy letter into a label. 'E' yields "Exame" even though the policy
            // combo does not offer it, and unknown letters yield an empty string.
            buf.append("CASE WHEN con.con_tipopolitica = 'C' then 'Cota'");
            buf.append("WHEN con.con_tipopolitica = 'E' then 'Exame'");
            buf.append("WHEN con.con_tipopolitica = 'T' then 'Crédito'");
            buf.append("WHEN con.con_tipopolitica = 'N' then 'Nenhuma'");
            buf.append("WHEN con.con_tipopolitica = 'U' then 'Unidade de Saúde'");
            buf.append("else '' end as tipoPoliticaCotaConvenio,");
            // The monthly quota and credit values are nonzero only for the matching policy.
            // valorPoliticaCotaConvenio always carries con_valorcota.
            buf.append("CASE WHEN con.con_tipopolitica = 'C' THEN COALESCE(con.con_valorcota, 0 ) ELSE 0  END AS valorCotaConvenio,");
            buf.append("CASE WHEN con.con_tipopolitica = 'T' THEN COALESCE(con.con_valorcredito, 0) ELSE 0 END as valorCreditoConvenio,");
            buf.append("COALESCE(con.con_valorcota,0) as valorPoliticaCotaConvenio,");
            // Placeholder zeros. The row loop overwrites them for matching policies, and for other
            // policies these zeros reach the grid through rs.getObject.
            buf.append("0 valorCota,");
            buf.append("0 valorCotaAtual,");
            buf.append("0 as consumoPoliticaCotaConvenio,");
            buf.append("0 as consumoPoliticaCreditoConvenio, ");
            // Correlated subquery that counts exam lines (examerequisicao rows, not requisitions)
            // per branch, agreement and health unit. Deleted exams are left out. When
            // con_usaragendamentopolitica is set, a deleted requisition still counts if it has an
            // appointment that was not cancelled.
            buf.append("(select count(*)");
            buf.append("from requisicao req ");
            buf.append("inner join examerequisicao exr on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
            buf.append("left join agendamento a on req.fil_codigo = a.fil_codigo ");
            buf.append("and req.req_codigo = a.req_codigo ");
            buf.append("and a.agd_datahoracancelamento IS NULL ");
            // Tied to the cus row, so an agreement with no health-unit link has null keys here and
            // a count of 0.
            buf.append("where cus.fil_codigo = req.fil_codigo ");
            buf.append("and cus.uns_codigo = req.uns_codigo ");
            buf.append("and cus.con_codigo = req.con_codigo ");
            buf.append("and not exr.exr_excluido ");
            buf.append("and CASE WHEN con_usaragendamentopolitica ");
            buf.append("THEN not req.req_excluida or (req.req_excluida and a.agd_codigo is not null) ELSE not req.req_excluida END ");

            // The subquery gets the same raw date bounds as the outer WHERE, on the column chosen
            // by the date-type combo.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
               if(tipoDataEscolhida.equals(tipoData[0])) {
                  buf.append(" AND req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
                  buf.append(" AND req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
               } else if (tipoDataEscolhida.equals(tipoData[1])) {
                  buf.append(" AND req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
                  buf.append(" AND req.req_dtfatura <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
               }
            }

            buf.append(") as consumoPoliticaCotaUnidadeSaude, ");
            // Number of exams allowed for the health unit. It is the report value for policy U and
            // the base of the unit balance.
            buf.append("COALESCE(cus.cus_qtdeexame,0) as quantidadeExames, ");
            buf.append("uns.uns_descricao as descricaoUnidadeSaude, ");
            buf.append("uns.uns_codigo as codigoUnidadeSaude ");

            buf.append("FROM  convenios con ");

            buf.append("JOIN filiais_postocoleta fpc ON con.fil_codigo = fpc.fil_codigo ");
            // Joining requisicao makes one row per requisition; DISTINCT collapses them because no
            // req column is selected. Since the outer WHERE tests req dates, an agreement with no
            // requisition in the range drops out of the report.
            buf.append("LEFT JOIN requisicao req ON ");
            buf.append("req.fil_codigo = con.fil_codigo AND ");
            buf.append("req.con_codigo = con.con_codigo ");
            buf.append("LEFT JOIN  conveniounidadesaude cus ON con.fil_codigo = cus.fil_codigo ");
            buf.append("AND con.con_codigo = cus.con_codigo ");
            buf.append("LEFT JOIN  unidadesaude us ON cus.fil_codigo = us.fil_codigo ");
            buf.append("AND cus.uns_codigo = us.uns_codigo ");
            // uns supplies the unit description and code that are selected.
            buf.append("LEFT JOIN unidadesaude uns ON uns.fil_codigo = cus.fil_codigo ");
            buf.append("AND uns.uns_codigo = cus.uns_codigo ");

            StringBuilder bufWhere = new StringBuilder();
            bufWhere.append("WHERE con.fil_codigo ");

            // With no branch selected, only the default branch is used. Otherwise the codes form
            // an IN list; for example {"1","3"} becomes "in (1, 3)".
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null || filiais.length == 0) {
                bufWhere.append("= ").append(Variaveis.filialPadrao);
            } else {
                bufWhere.append(" in (");

               for(int i = 0; i < filiais.length; i++) {
                  bufWhere.append(filiais[i]);
                  if(i < filiais.length-1) {
                     bufWhere.append(", ");
                  }
               }
               bufWhere.append(")");
            }

	    // The report receives the raw selection, which may be null.
	    parametros.put(FILTRO_FILIAL, this.getSelecionadosFiltro(FILTRO_FILIAL, 0));

            // A null selection adds no agreement restriction.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
               bufWhere.append(" AND con.con_codigo IN(");
               for(int i = 0; i < convenio.length; i++) {
                  bufWhere.append(convenio[i]);
                  if(i < convenio.length-1) {
                     bufWhere.append(",");
                  }
               }
               bufWhere.append(")");
            }
	    parametros.put(FILTRO_CONVENIO, this.getSelecionadosFiltro(FILTRO_CONVENIO, 0));

            String politica = getFiltroCombo(FILTRO_POLITICA).toString();
            // A specific policy restricts the rows to its letter from retornaTipoPolitica; for
            // example, "Crédito" adds con_tipopolitica = 'T'.
            if(!politica.equals("Todas")) {
                bufWhere.append(" AND con.con_tipopolitica = '").append(retornaTipoPolitica(politica)).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                if(tipoDataEscolhida.equals(tipoData[0])) {
                    bufWhere.append(" AND req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
                    bufWhere.append(" AND req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
                } else if (tipoDataEscolhida.equals(tipoData[1])) {
                    bufWhere.append(" AND req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
                    bufWhere.append(" AND req.req_dtfatura <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
                }
            }
            buf.append(bufWhere.toString());

            String ordemEscolhida = getFiltroCombo(FILTRO_ORDEM).toString();
            // Rows are always sorted by branch first. With the health-unit policy they are then
            // sorted by agreement code and by unit code or description. Otherwise they are sorted
            // by agreement code or trade name.
            buf.append(" ORDER BY fpc.fil_codigo, ");
            if (getFiltroCombo(FILTRO_POLITICA).toString().equals( "Unidade de Saúde")) {
                if (ordemEscolhida != null) {
                    buf.append("con.con_codigo, ");
                    if (ordemEscolhida.equals(ordem[0])) {
                        buf.append("uns.uns_codigo");
                    } else if (ordemEscolhida.equals(ordem[1])) {
                        buf.append("uns.uns_descricao");
                    }
                }
            } else if (ordemEscolhida != null) {
                if (ordemEscolhida.equals(ordem[0])) {
                        buf.append("con.con_codigo");
                } else if (ordemEscolhida.equals(ordem[1])) {
                        buf.append("con.con_fantasia");
                }
            }

            ResultSet rs = Conexao.executeQuery(statement, buf.toString());
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable( campos);
                // One array per result row, filled in campos order; the first matching branch
                // below decides each cell.
                do {
                    Object linha[] = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Quota usage uses mode "M" (current month) only when the start and end
                        // fall in the same month of the year and that month and year are today's.
                        // Otherwise mode "" counts over the chosen range. For example, a range
                        // from the 1st to the 20th of the current month gives "M".
                        if( campos[i].equals("consumoPoliticaCotaConvenio") && rs.getString("con_tipopolitica").equals("C")) {
                            String periodoCotaCredito = "";
                            if (!Funcoes.textoVazio(dataInicialEscolhida) && !Funcoes.textoVazio(dataFinalEscolhida)) {
                                DateTime dateInicial = new DateTime(Funcoes.stringToDate(dataInicialEscolhida));
                                DateTime dateFinal = new DateTime(Funcoes.stringToDate(dataFinalEscolhida));
                                Funcoes.getDataHoraAtual();
                                if (dateInicial.getMonthOfYear() == dateFinal.getMonthOfYear() &&
                                    DateTime.now().getMonthOfYear() == dateInicial.getMonthOfYear() &&
                                    DateTime.now().getYear() == dateInicial.getYear()) {
                                    periodoCotaCredito = "M";
                                }
                            }
                            linha[i] = getUtilizadoPoliticaCota(filiais, rs.getString("codigoConvenio"), rs.getString("codigoFilial"), periodoCotaCredito, dataInicialEscolhida, dataFinalEscolhida);
                        } else if( campos[i].equals("consumoPoliticaCreditoConvenio") && rs.getString("con_tipopolitica").equals("T")) {
                            String periodoCotaCredito = "";
                            if (!Funcoes.textoVazio(dataInicialEscolhida) && !Funcoes.textoVazio(dataFinalEscolhida)) {
                                DateTime dateInicial = new DateTime(Funcoes.stringToDate(dataInicialEscolhida));
                                DateTime dateFinal = new DateTime(Funcoes.stringToDate(dataFinalEscolhida));
                                Funcoes.getDataHoraAtual();
                                if (dateInicial.getMonthOfYear() == dateFinal.getMonthOfYear() &&
                                    DateTime.now().getMonthOfYear() == dateInicial.getMonthOfYear() &&
                                    DateTime.now().getYear() == dateInicial.getYear()) {
                                    periodoCotaCredito = "M";
                                }
                            }
                            linha[i] = getUtilizadoPoliticaCredito(filiais, rs.getString("codigoConvenio"), rs.getString("codigoFilial"), periodoCotaCredito, dataInicialEscolhida, dataFinalEscolhida);
                        } else if( campos[i].equals("valorCota")) {
                            if(rs.getString("con_tipopolitica").equals("C")) {
                                linha[i] = rs.getDouble("valorCotaConvenio") * (rs.getInt("qtdMeses")+1);
                            } else if(rs.getString("con_tipopolitica").equals("T")) {
                                linha[i] = rs.getDouble("valorCreditoConvenio") * (rs.getInt("qtdMeses")+1);
                            } else if(rs.getString("con_tipopolitica").equals("U")) {
                                linha[i] = rs.getInt("quantidadeExames");
                            } else {
                                linha[i] = 0d;
                            }
                        } else if( campos[i].equals("valorCotaAtual") && rs.getString("con_tipopolitica").equals("C") ) {
                            // Quota left in the current month: the monthly quota minus this
                            // month's requisition count, whatever range was filtered, and never
                            // below 0. For example, a quota of 50 with 20 used gives 30.0, and
                            // with 60 used gives 0.0.
                            linha[i] = RelatorioAnaliticoCotaConvenio.getUtilizadoPoliticaCota(filiais, rs.getString("codigoConvenio"), rs.getString("codigoFilial"),  "M", "", "");
                            if (rs.getInt("valorCotaConvenio")-(int)linha[i] < 0) {
                                linha[i] = 0d;
                            } else {
                                linha[i] = rs.getDouble("valorCotaConvenio")-(int)linha[i];
                            }
                        } else if( campos[i].equals("valorCotaAtual") && rs.getString("con_tipopolitica").equals("T") ) {
                            // Same as the quota case for credit: the monthly credit minus this
                            // month's summed price, floored at 0.
                            linha[i] = RelatorioAnaliticoCotaConvenio.getUtilizadoPoliticaCredito(filiais, rs.getString("codigoConvenio"), rs.getString("codigoFilial"), "M", "", "");
                            if (rs.getDouble("valorCreditoConvenio")-(Double)linha[i] < 0) {
                                linha[i] = 0d;
                            } else {
                                linha[i] = rs.getDouble("valorCreditoConvenio")-(Double)linha[i];
                            }
                        } else if( campos[i].equals("valorCotaConvenio")) {
                            // These are scaled to the whole period with the same months factor as
                            // valorCota.
                            linha[i] = rs.getDouble("valorCotaConvenio") * (rs.getInt("qtdMeses")+1);
                        } else if( campos[i].equals("valorCreditoConvenio")) {
                            linha[i] = rs.getDouble("valorCreditoConvenio") * (rs.getInt("qtdMeses")+1);
                        } else if( campos[i].equals("saldoPoliticaCotaUnidadeSaude") ) {
                            // Unit balance is the allowed exams minus the counted exam lines. It
                            // has no floor and can be negative.
                            linha[i] = rs.getInt("quantidadeExames") - rs.getInt("consumoPoliticaCotaUnidadeSaude");
                        } else {
                            linha[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(linha);
                } while(rs.next());

                // The buffer is reused to fetch the layout XML stored under the access code of the
                // selected policy.
                buf.delete(0,buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(getFiltroCombo(FILTRO_POLITICA).toString()));

                rs = Conexao.executeQuery(statement, buf.toString());
                // If no layout is found, printing is re-enabled without a message.
                if(rs.next()) {
                    // The preview is shown inside panelCentro at half zoom. Closing it clears the
                    // panel and re-enables printing.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
		    parametros.put("filtroPolitica", politica);
		    parametros.put(FILTRO_TIPODATA, tipoDataEscolhida);
                    // Values are formatted with the configured exam-price decimal places and
                    // rounding mode.
                    Relatorio rel = new Relatorio(modelo, parametros, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    gerador.executar(rel);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
            rs.close();
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
            habilitaBotaoImprimir(true);
        }
        Conexao.fecharStatement(statement);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sums the price of the agreement's non-deleted exams on non-deleted requisitions, using the
     * database function calculaprecototalexamerequisicao. zerarPolitica picks the window: "M" is
     * the current calendar month by req_data. "F" counts only unbilled exams and, without dates,
     * starts at the last invoice. Any other mode uses the req_dtfatura range when both dates are
     * given. Returns 0.0 for null arguments (after a warning), a failed invoice query or no row. A
     * failed final query logs the error and also returns 0.0.
     */
    public static Double getUtilizadoPoliticaCredito(String[] filial, String codigoConvenio, String codigoFilial, String zerarPolitica, String dataInicial, String dataFinal) {
        if (codigoConvenio != null && zerarPolitica != null) {
            // The statement is closed in the finally block on every path inside, including the
            // early returns.
            Statement statement = Conexao.getStatement();
            try {
            Date dataFatura = null;

            // In "F" mode the latest invoice time for the agreement and branch is the default
            // lower bound. If this query fails, the method returns 0.0 at once.
            if (zerarPolitica.equalsIgnoreCase("F")) {
                StringBuilder buf = new StringBuilder();
                buf.append(" select MAX(fat_datahora) as data ");
                buf.append("   from fatura ");
                buf.append("  where con_codigo = ").append(codigoConvenio);
                buf.append("  and fil_codigo = ").append(codigoFilial);
                try {
                    ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                    if (rs.next()) {
                        dataFatura = rs.getDate("data");
                    }
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a data da última fatura do convenio.\n" + e.getMessage(), e.getStackTrace());
                    return 0.0;
                }
            }

            // When the agreement's scheduling flag is set, a left join to appointments that are
            // not cancelled is added. A failed flag query leaves it false.
            boolean isConsiderarAgendamentoCota = false;

            StringBuilder buf = new StringBuilder();
            buf.append(" select con_usaragendamentopolitica ");
            buf.append("   from convenios ");
            buf.append("  where con_codigo = ").append(codigoConvenio);
            buf.append("  and fil_codigo = ").append(codigoFilial);
            try {
                ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                if (rs.next()) {
                    isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                }
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
            }

            buf.setLength(0);
            // The database function also receives the global price settings: decimal places, the
            // ordinal of the rounding mode and the per-method pricing flag.
            buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo").append(")) as valor ");
            buf.append("   from requisicao req ");
            buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
            buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            if (isConsiderarAgendamentoCota) {
                buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
            }
            buf.append("  where req.con_codigo = ").append(codigoConvenio);
            buf.append("  and req.fil_codigo = ").append(codigoFilial);
            buf.append("    and not req.req_excluida ");
            buf.append("    and not exr.exr_excluido");

            if (zerarPolitica.equalsIgnoreCase("F")) {
                buf.append("    and exr.exr_datafatura is null ");
            }
            if (zerarPolitica.equalsIgnoreCase("M")) {
                // Mode "M" compares the month of req_data with the first day of the current month
                // built from today's "yyyy-MM". Outside "M", both dates give a req_dtfatura range.
                // Otherwise the last invoice date, if any, is used, or no date limit at all.
                buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
            } else {
                if(dataInicial.length() > 0 && dataFinal.length() > 0) {
                    buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
                    buf.append("    and req.req_dtfatura <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
                } else {
                    if(dataFatura != null) {
                        buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                    }
                }
            }

            try {
                ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                BigDecimal aux = BigDecimal.ZERO;
                if (rs.next()) {
                    // SUM over no rows is NULL, which getDouble reads as 0.
                    return rs.getDouble("valor");
                }
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o valor de crédito disponível do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
            }
            } finally {
                Conexao.fecharStatement(statement);
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar o crédito utilizado do convênio.", JOptionPane.WARNING_MESSAGE);
        }
        return 0.0;
    }

    /**
     * Turns a policy label into the con_tipopolitica letter. "Todas" or any unknown label gives an
     * empty string.
     */
    private Object retornaTipoPolitica(String politica) {
        String tipoPolitica = "";
        switch(politica) {
            case "Nenhuma":  {
                tipoPolitica = "N";
                break;
            }
            case "Cota": {
                tipoPolitica = "C";
                break;
            }
            case "Crédito": {
                tipoPolitica = "T";
                break;
            }
            case "Unidade de Saúde": {
                tipoPolitica = "U";
                break;
            }
        }
        return tipoPolitica;
    }

    /**
     * Counts the agreement's non-deleted requisitions (not exams). Mode "M" counts those whose
     * req_data falls in the current calendar month. Any other mode counts requisitions not linked
     * to an invoice, within the req_dtfatura range when both dates are given, or else since the
     * last non-cancelled invoice. Returns 0 for null arguments (after a warning), failed queries
     * or no row.
     */
    public static Integer getUtilizadoPoliticaCota(String[] filial, String codigoConvenio, String codigoFilial, String zerarPolitica, String dataInicial, String dataFinal) {
        if (codigoConvenio != null && zerarPolitica != null) {
            Statement statement = Conexao.getStatement();
            try {
            boolean isConsiderarAgendamentoCota = false;

            StringBuilder buf = new StringBuilder();
            buf.append(" select con_usaragendamentopolitica ");
            buf.append(" from convenios ");
            buf.append(" where con_codigo = ").append(codigoConvenio);
            buf.append(" and fiL_codigo = ").append(codigoFilial);
            try {
                ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                if (rs.next()) {
                    isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                }
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
            }

            // The flag read above only adds the appointment join to the count; the filters stay
            // the same.
            if (zerarPolitica.equalsIgnoreCase("M")) {

                buf.setLength(0);
                buf.append(" select COUNT(1) as qtde ");
                buf.append("   from requisicao r");
                if (isConsiderarAgendamentoCota) {
                    buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
                }
                buf.append("  where r.con_codigo = ").append(codigoConvenio);
                buf.append(" and r.fiL_codigo = ").append(codigoFilial);
                buf.append("    and date_trunc('month', req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
                buf.append("    and not r.req_excluida ");
                try {
                    ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                    if (rs.next()) {
                        return rs.getInt("qtde");
                    }
                } catch (SQLException sqle) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                }
            } else {

                buf.setLength(0);
                buf.append(" select MAX(fat_datahora) as data ");
                buf.append("   from fatura ");
                buf.append("  where con_codigo = ").append(codigoConvenio);
                buf.append(" and fiL_codigo = ").append(codigoFilial);
                buf.append("    and fat_datacancelamento IS NULL ");
                try {
                    ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                    // MAX with no GROUP BY yields one row, so this early 0 happens only when no
                    // row comes back and no date range was given. With no invoices, dataFatura is
                    // null and no lower bound is added.
                    if (!rs.next() && !(dataInicial.length() > 0 && dataFinal.length() > 0)) {
                        return 0;
                    }
                    Date dataFatura = rs.getDate("data");

                    buf.setLength(0);
                    buf.append(" select COUNT(1) as qtde ");
                    buf.append("   from requisicao a ");
                    buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                    buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");
                    if (isConsiderarAgendamentoCota) {
                        buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
                    }
                    buf.append("  where a.con_codigo = ").append(codigoConvenio);
                    buf.append(" and a.fiL_codigo = ").append(codigoFilial);
                    buf.append("    and not a.req_excluida");
                    buf.append("    and c.fat_datacancelamento is null ");
                    // A requisition with no faturarequisicao link has not been invoiced, so this
                    // keeps only those.
                    buf.append("    and b.req_codigo is null ");
                    if (dataInicial.length() > 0 && dataFinal.length() > 0) {
                        buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
                        buf.append("    and a.req_dtfatura <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
                    } else if (dataFatura != null) {
                        buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                    }

                    rs = Conexao.executeQuery(statement, buf.toString());
                    if (rs.next()) {
                        return rs.getInt("qtde");
                    }
                } catch (SQLException sqle) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a cota utilizada do convênio. \n" + sqle.getMessage(), sqle.getStackTrace());
                }
            }
            } finally {
                Conexao.fecharStatement(statement);
            }
        } else {
            // Reached when the agreement code or mode is null; no query runs and the method
            // returns 0.
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar a cota utilizada do convênio. 1", JOptionPane.WARNING_MESSAGE);
        }
        return 0;
    }

}
