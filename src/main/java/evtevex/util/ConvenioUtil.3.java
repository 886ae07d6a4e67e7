package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class ConvenioUtil {
    
    /**
     * Used for every two-decimal rounding of credit amounts below, so a value like 850.005 becomes
     * 850.01.
     */
    private static final RoundingMode ROUND = RoundingMode.HALF_UP;
    
    /**
     * Binds each value by its text form with Types.OTHER, so the database infers the column type.
     * Indexes are 1-based, so values must come in the same order as the '?' marks. A null value is
     * bound as SQL NULL.
     */
    private static PreparedStatement prepara(Statement st, CharSequence sql, Object... parametros) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        for (int i = 0; i < parametros.length; i++) {
            if (parametros[i] == null) {
                ps.setNull(i + 1, Types.OTHER);
            } else {
                ps.setObject(i + 1, parametros[i].toString(), Types.OTHER);
            }
        }
        return ps;
    }
    
    /**
     * Shows a modal alert listing the exams in the model. setVisible blocks the caller until OK
     * disposes the dialog.
     */
    private static void getMensagemCotaEsgotada(final ModeloGridTable modeloExameEsgotado, Component owner) {
        JPanel painel = new JPanel(new GridBagLayout());
        
        JLabel label_icon = new JLabel();
        label_icon.setIcon(TDialog.ICON_WARNING);
        label_icon.setBorder(new EmptyBorder(5, 15, 0, 15));
        
        final JDialog telaAlertaEsgotada = new JDialog(Laboratorio.getInstancia(), "Alerta", true);        
        
        // #################################### Botao ####################################################################
        JButton buttonOK = new JButton();
        buttonOK.setText("OK");
        buttonOK.setMnemonic('O');
        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                telaAlertaEsgotada.dispose();
            }
        });
        
        // ############################### Janela ####################################################################
        telaAlertaEsgotada.setPreferredSize(new Dimension(600, 320));
        telaAlertaEsgotada.setSize(new Dimension(600, 320));
        telaAlertaEsgotada.setLocationRelativeTo(owner);

        JLabel jLabelExamesEsgotados = new JLabel("Exames esgotados:");
        modeloExameEsgotado.setColumnName(new String[]{"Código", "Descrição", "Material", "Descrição"});
        JTable tableExamesEsgotados = ComponenteFactory.novoJTable(modeloExameEsgotado, new int[]{70, 0, 60, 150});
        JScrollPane scrollExames = new JScrollPane(tableExamesEsgotados);
        scrollExames.setMinimumSize(new Dimension(20, 100));
        scrollExames.setPreferredSize(new Dimension(20, 100));
        // ############################## Introdução #################################################################
        JLabel label_msg = new JLabel();
        // The count shown is the model's row count, so the model must hold exactly the exhausted
        // exams.
        String msg = "A cota máxima de " + modeloExameEsgotado.getRowCount() +" exames do convênio foi esgotada. \n Não é possível salvar a requisição pois o número de exames excede o valor permitido. ";
        // JLabel ignores '\n' in plain text, so the message is wrapped in HTML and line breaks
        // become <br>.
        msg = "<html>"+msg.replaceAll("\n", "<br>")+"</html>";
        label_msg.setText(msg);
        label_msg.getFontMetrics(label_msg.getFont()).getLineMetrics(msg, label_msg.getGraphics());
        // ############################################################################################################
        JPanel panel_left = new JPanel(new BorderLayout());
        JPanel panel_right = new JPanel(new BorderLayout());
        JPanel panel_msg = new JPanel(new BorderLayout());
        panel_left.add(label_icon, BorderLayout.CENTER);
        panel_right.add(panel_msg, BorderLayout.CENTER);
        panel_msg.add(label_msg, BorderLayout.CENTER);
        // ############################### Painel Conteúdo ###################################
        JPanel panelConteudo = new JPanel(new BorderLayout());
        panelConteudo.add(panel_left, BorderLayout.WEST);
        panelConteudo.add(panel_right, BorderLayout.CENTER);
        // ############################### Painel Botões ###################################
        JPanel panelButton = new JPanel(new BorderLayout());
        panelButton.setPreferredSize(new Dimension(100, 10));
        panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT, 3,3));
        panelButton.add(buttonOK, BorderLayout.LINE_END);
        // ############################### Janela ####################################################################
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        painel.add(panelConteudo, c);        
        c.gridy++;
        painel.add(jLabelExamesEsgotados, c);
        c.gridy++;
        painel.add(scrollExames, c);
        c.gridy++;
        painel.add(panelButton, c);        
        
        telaAlertaEsgotada.add(painel);
        
        telaAlertaEsgotada.setVisible(true);
    }
    
    /**
     * Returns true when saving may go on. Only credit policy "T" is accepted; any other type is
     * rejected as an incorrect policy. Fails when the credit is unset or not positive, or when
     * valor is null. When credit is exceeded, it warns and blocks only if bloqueioPolitica is "P".
     */
    public static boolean verificaPoliticaCredito(String filial, DadosConvenios convenio, BigDecimal valor, boolean somenteExame, Component owner, Integer codigoRequisicao){
        
        if(convenio.getTipoPolitica().equalsIgnoreCase("T")){
            final Double valorCredito = convenio.getValorCredito();
            if(valorCredito == null || valorCredito <= 0){
                Funcoes.mensagem(owner, "O valor de crédito do convênio não foi definido.", JOptionPane.WARNING_MESSAGE);
                return false;
            }else{
                if(valor == null){
                    ErrorLogger.mostraMensagem(owner, "O valor da requisição não foi informado.", null, "ConvenioUtil.verificaPoliticaCredito");
                    return false;
                }else{
                    boolean isConsiderarAgendamentoCota = false;
                    
                    StringBuilder buf = new StringBuilder();
                    buf.append(" select con_usaragendamentopolitica ");
                    buf.append("   from convenios ");
                    buf.append("  where con_codigo = ?");
                    buf.append("    and fil_codigo = ?");
                    
                    try {
                        // If this lookup fails, the error is shown and the check goes on with
                        // appointments ignored. It does not return false here.
                        ResultSet rs = prepara(Conexao.getStatement(), buf, convenio.getCodigo(), filial).executeQuery();
                        if(rs.next()){
                            isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                        }
                    } catch (SQLException sqle) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                    }
                    
                    Date dataFatura = null;
                    // With reset mode "F", the period starts at the latest invoice that was not
                    // cancelled. Failure to read that date aborts with false.
                    if(convenio.getZerarPolitica().equalsIgnoreCase("F")){
                        buf.setLength(0);
                        buf.append(" select MAX(fat_datahora) as data ");
                        buf.append("   from fatura ");
                        buf.append("  where con_codigo = ?");
                        buf.append("    and fil_codigo = ?");
                        buf.append("    and fat_datacancelamento IS NULL ");                        
                        try {
                            ResultSet rs = prepara(Conexao.getStatement(), buf, convenio.getCodigo(), filial).executeQuery();
                            if(rs.next()){
                                dataFatura = rs.getDate("data");
                            }
                        } catch (SQLException e) {
                            ErrorLogger.mostraMensagem(owner, "Não foi possível buscar a data da última fatura do convenio.\n" + e.getMessage(), e.getStackTrace());
                            return false;
                        }
                    }
                    
                    buf.setLength(0);
                    // Decimal places, rounding mode and the methodology flag are written into the
                    // SQL as literals. The rounding mode is passed by its enum ordinal, so
                    // reordering that enum changes what the database function receives.
                    buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                        .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                        .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                        .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
                            .append(")) as valor ");
                    buf.append("   from requisicao req ");
                    buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
                    buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");                    
                    
                    // With appointments counted, a deleted requisition still uses credit while it
                    // has an appointment that is not cancelled.
                    if(isConsiderarAgendamentoCota){
                        buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL");
                    }                    
                    
                    buf.append("  where req.con_codigo = ?");
                    buf.append("    and req.fil_codigo = ?");
                    // The order here must match the placeholders: convênio, filial, then the
                    // optional requisition code.
                    ArrayList<Object> parametros = new ArrayList<Object>();
                    parametros.add(convenio.getCodigo());
                    parametros.add(filial);
                    if(isConsiderarAgendamentoCota){
                        buf.append("    AND (NOT req.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
                    }else{
                        buf.append("    and not req.req_excluida ");
                    }
                    buf.append("    and not exr.exr_excluido ");
                    
                    // Mode "F" counts only exams not yet invoiced. It also applies the
                    // invoice-date cut below, when a date exists.
                    if(convenio.getZerarPolitica().equalsIgnoreCase("F"))
                        buf.append("    and exr.exr_datafatura is null ");
                    
                    // Mode "M" counts only requisitions dated in the current calendar month. The
                    // first day of the month is built from "yyyy-MM" plus "-01".
                    if(convenio.getZerarPolitica().equalsIgnoreCase("M"))
                        buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
                    else if(dataFatura != null)
                        buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                    
                    // Leaves out the requisition being saved, so its exams are not counted both in
                    // the sum and in valor.
                    if(codigoRequisicao != null){
                        buf.append(" and req.req_codigo <> ?");
                        parametros.add(codigoRequisicao);
                    }
                    
                    try {
                        ResultSet rs = prepara(Conexao.getStatement(), buf, parametros.toArray()).executeQuery();
                        
                        BigDecimal aux = BigDecimal.ZERO;
                        if(rs.next()){
                            // SUM yields NULL when no exam matches. That case is treated as zero
                            // used.
                            aux = rs.getBigDecimal("valor") == null? BigDecimal.ZERO : rs.getBigDecimal("valor");
                        }
                        
                        Double valorUtilizado = Double.parseDouble(aux.add(valor).setScale(2, ROUND).toString());
                        // Example: credit 1000, used 850.00, valor 200. The available amount is
                        // 150, which is below 200, so the warning shows "Crédito disponível R$
                        // 150". If 1100 is used, the available amount is -100 and the warning
                        // shows "Valor ultrapassado R$ 100".
                        Double valorDisponivel = convenio.getValorCredito() - Double.parseDouble(aux.setScale(2, ROUND).toString());
                        
                        if(valorDisponivel < valor.doubleValue()){
                            Funcoes.mensagem(owner, "O crédito de \"R$ "
                                    + Funcoes.formataDecimal(convenio.getValorCredito())
                                    + "\" do convênio foi ultrapassado."
                                    + "\n" + (valorDisponivel >= 0 ? "Crédito disponível: \"R$ " : "Valor ultrapassado: \"R$ ") + (Funcoes.formataDecimal(valorDisponivel >= 0 ? valorDisponivel : valorDisponivel * -1) + "\".")
                                    + "\nValor " + (somenteExame ?  "do Exame: " : "da requisição: ") + "\"R$ " + Funcoes.formataDecimal(Double.parseDouble(valor.toString()))
                                    + "\".", JOptionPane.WARNING_MESSAGE);
                            // Policy "P" blocks the save. Any other value only warns and lets it
                            // proceed.
                            return !convenio.getBloqueioPolitica().equalsIgnoreCase("P");
                        }
                        
                        return true;
                        
                    } catch (SQLException sqle) {
                        ErrorLogger.mostraMensagem(owner, "Não foi possível buscar o valor de crédito do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                        return false;
                    }
                }
            }
        }else{
            ErrorLogger.mostraMensagem(owner, "Política incorreta.", null, "ConvenioUtil.verificaPoliticaCota");
            return false;
        }
    }
    
    /**
     * Returns the credit already used by the convênio in the current period. It uses the same
     * filters as verificaPoliticaCredito, except that no requisition is excluded. Returns 0.0 when
     * an argument is null or a query fails, so a failure reads as nothing used.
     */
    public static Double getUtilizadoPoliticaCredito(String filial, String codigoConvenio, String zerarPolitica) {
        if(codigoConvenio != null && zerarPolitica != null){
            Date dataFatura = null;
            if(zerarPolitica.equalsIgnoreCase("F")){
                StringBuilder buf = new StringBuilder();
                buf.append(" select MAX(fat_datahora) as data ");
                buf.append("   from fatura ");
                buf.append("  where con_codigo = ?");
                buf.append("    and fil_codigo = ?");
                buf.append("    and fat_datacancelamento IS NULL ");
                try {
                    ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();
                    if(rs.next()){
                        dataFatura = rs.getDate("data");
                    }
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a data da última fatura do convenio.\n" + e.getMessage(), e.getStackTrace());
                    return 0.0;
                }
            }
            
            boolean isConsiderarAgendamentoCota = false;
            
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_usaragendamentopolitica ");
            buf.append("   from convenios ");
            buf.append("  where con_codigo = ?");
            buf.append("    and fil_codigo = ?");

            try {
                ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();
                if(rs.next()){
                    isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                }
            } catch (SQLException sqle) {
                // On failure, appointments are simply not counted and the sum still runs.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
            }
            
            buf.setLength(0);
            buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                    .append(ParametrosGerais.getCasasPrecoExame()).append(", ")
                    .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
                    .append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
                    .append(")) as valor ");
            buf.append("   from requisicao req ");
            buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
            buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            
            if(isConsiderarAgendamentoCota){
                buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
            }
            
            buf.append("  where req.con_codigo = ?");
            buf.append("    and req.fil_codigo = ?");
            buf.append("    and not exr.exr_excluido");
            if(zerarPolitica.equalsIgnoreCase("F"))
                buf.append("    and exr.exr_datafatura is null ");
            
            if(zerarPolitica.equalsIgnoreCase("M"))
                buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
            else if(dataFatura != null)
                buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
            
            if(isConsiderarAgendamentoCota){
                buf.append("    AND (NOT req.req_excluida or (a.agd_codigo is not null and a.agd_datahoracancelamento IS NULL) )");
            }else{
                buf.append("    and not req.req_excluida ");
            }

            try {
                // Only convênio and filial are bound, matching the two placeholders in this query.
                ResultSet rs = prepara(Conexao.getStatement(), buf, codigoConvenio, filial).executeQuery();

                BigDecimal aux = BigDecimal.ZERO;
                if (rs.next()) {
                    // getDouble returns 0 when SUM is NULL, so an empty period yields 0.0.
                    return rs.getDouble("valor");
                }
                return 0.0;
            } catch (SQLException sqle) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o valor de crédito disponível do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
                return 0.0;
            }
        }else {
            
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível buscar o crédito utilizado do convênio.", JOptionPane.WARNING_MESSAGE);
            
            return 0.0;
        }
        
    }
    
    /**
     * Returns false when the convênio is not found or any error occurs. The statement is always
     * closed.
     */
    public static boolean isImprimirResumoFatura(String filial, String convenio) {
        Statement st = Conexao.getStatement();
        
        StringBuilder buf = new StringBuilder();
        buf.append("select con_imprimirresumo from convenios where ");
        // Placeholder order here is filial first, then convênio, matching the arguments below.
        buf.append("fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        
        boolean retorno = false;
        try {
            ResultSet rs = prepara(st, buf, filial, convenio).executeQuery();
            retorno = (rs.next()? rs.getBoolean(1) : false);
        } catch (Exception e) {
            retorno = false;
        } finally {
            Conexao.fecharStatement(st);
        }
       return retorno;
    }
    
    /**
     * True when the convênio charges exams at the counter, or has a material payment percentage
     * above zero. Returns false when the convênio is not found. Errors are rethrown wrapped, and
     * the statement is always closed.
     */
    public static boolean convenioCobraNoBalcao(String filial, String convenio) throws Exception{
        Statement st = Conexao.getStatement();
        
        boolean retorno = false;
        try {
            StringBuilder buf = new StringBuilder("select (con_cobrexame or (con_percpgtomaterial is not null and con_percpgtomaterial > 0)) as cobra from convenios ");
            buf.append(" where fil_codigo = ?");
            buf.append(" and con_codigo = ?");
            ResultSet rs = prepara(st, buf, filial, convenio).executeQuery();
            retorno = (rs.next()? rs.getBoolean(1) : false);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            Conexao.fecharStatement(st);
        }
        
        return retorno;
    }    
    
    /**
     * Lists the convênios linked for repasse in con_codrepasse order. Codes whose details come
     * back null are left out. Two statements are taken: st runs the list query and st2 is handed
     * on for each detail lookup.
     */
    public static ArrayList<DadosConvenios> getConveniosRepasse(Statement st, Statement st2, String filial, String codigo) throws Exception{
        ArrayList<DadosConvenios> retorno = new ArrayList<DadosConvenios>();
        
        StringBuilder buf = new StringBuilder("select con_codrepasse from conveniosrepasse ");
        buf.append(" where fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        buf.append(" order by con_codrepasse ");
        ResultSet rs = prepara(st, buf, filial, codigo).executeQuery();
        
        while (rs.next()){
            DadosConvenios d = ConvenioUtil.getDadosConvenios(filial, rs.getInt("con_codrepasse"), st2);
            if(d != null)
                retorno.add(d);
        }
        
        return retorno;
        
    }
    
    /**
     * Returns the repasse calculation type for the pair, or "P" when no link row exists.
     */
    public static String getTipoCalculoConvenioRepasse(Statement st, String filial, String codigoConvenioPrincipal, String codigoConvenioRepasse)throws Exception{
        
        StringBuilder buf = new StringBuilder("select cre_tipocalculo from conveniosrepasse ");
        buf.append(" where fil_codigo = ?");
        buf.append(" and con_codigo = ?");
        buf.append(" and con_codrepasse = ?");
        ResultSet rs = prepara(st, buf, filial, codigoConvenioPrincipal, codigoConvenioRepasse).executeQuery();
        if(rs.next()){
            return rs.getString(1);
        }else return "P";
    }
}
