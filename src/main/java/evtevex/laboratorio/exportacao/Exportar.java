/*
 * Exports a user-chosen selection of the lab's local records (destinations, doctors with their
 * exam links, users, health plans, patients, two kinds of entity, and exams) into the web export
 * area, running on a background thread. The caller creates the thread with a progress bar and a
 * time label, passes selection arrays and total counts through the setters, then calls start. The
 * run method reads each category with its own query, turns every row into a name/value array, and
 * hands it to DBUtil.insereExportaWeb. On success it calls Conexao.arquivaSQL; on any exception it
 * calls Conexao.anulaSQL. It then stops the timer and notifies every registered AvisaFinal
 * listener.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.Tempo;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Each instance serves one export: the selections and counts set before start are read once in
 * run, and a Thread can be started only once.
 */
class Exportar extends Thread {

    /**
     * Its maximum is set in run to the number of selected items, and it gains one step per
     * exported record.
     */
    private JProgressBar progresso;
    /**
     * Created only in start, so run must be entered through start or the timer.stop call at its
     * end has no timer.
     */
    private Tempo timer;
    private JLabel labelTempo;
    /**
     * Selection arrays: null skips a category, while a non-null array exports it, filtered to
     * these codes unless its length equals the matching total count.
     */
    private String[] itemMedicoCrm;
    private String[] itemMedicoUF;
    private String[] itemMedicoConselho;
    private String[] itemConvenio;
    private String[] itemExame;
    private String[] itemPaciente;
    private String[] itemDestino;
    private String[] itemFiscal;
    private String[] itemResponsavel;
    private String[] itemUsuario;
    /**
     * Totals of each category known to the caller; a selection of exactly this length is read as
     * "everything" and sends no code filter.
     */
    private int qtdeMedicos = 0;
    private int qtdeConvenios = 0;
    private int qtdeExames = 0;
    private int qtdePacientes = 0;
    private int qtdeDestinos = 0;
    private int qtdeFiscais = 0;
    private int qtdeResponsaveis = 0;
    private int qtdeUsuarios = 0;
    /**
     * Callbacks told when run ends, whether the export succeeded or failed.
     */
    private ArrayList<AvisaFinal> listenerList = new ArrayList<>();

    public Exportar(JProgressBar barra, JLabel tempo) {
        super("Thread - Selecionar para web");
        // NORM_PRIORITY is 5, so this sets priority 1, the lowest, keeping the export from
        // competing with the interface thread.
        super.setPriority(NORM_PRIORITY - 4);
        progresso = barra;
        labelTempo = tempo;
    }

    public void addAvisaFinal(AvisaFinal l) {
        listenerList.add(l);
    }

    public void removeAvisaFinal(AvisaFinal l) {
        listenerList.remove(l);
    }

    /**
     * Runs on the export thread itself, not on the Swing event thread, after the timer has
     * stopped.
     */
    private void fireAvisaFinal() {
        for (AvisaFinal c : listenerList) {
            c.threadParada();
        }
    }

    public void setQtdeUsuarios(int q) {
        qtdeUsuarios = q;
    }

    public void setQtdeMedicos(int q) {
        qtdeMedicos = q;
    }

    public void setQtdeConvenios(int q) {
        qtdeConvenios = q;
    }

    public void setQtdeExames(int q) {
        qtdeExames = q;
    }

    public void setQtdePacientes(int q) {
        qtdePacientes = q;
    }

    public void setQtdeDestinos(int q) {
        qtdeDestinos = q;
    }

    public void setQtdeFiscais(int q) {
        qtdeFiscais = q;
    }

    public void setQtdeResponsaveis(int q) {
        qtdeResponsaveis = q;
    }

    /**
     * The three arrays are parallel: index i in each describes one doctor, and the loop in run
     * walks the length of crm, so conselho and uf must be at least that long.
     */
    public void setSelecaoMedicos(String conselho[], String crm[], String uf[]) {
        itemMedicoConselho = conselho;
        itemMedicoCrm = crm;
        itemMedicoUF = uf;
    }

    public void setSelecaoConvenio(String[] s) {
        itemConvenio = s;
    }

    public void setSelecaoExame(String[] s) {
        itemExame = s;
    }

    public void setSelecaoPaciente(String[] s) {
        itemPaciente = s;
    }

    public void setSelecaoDestino(String[] s) {
        itemDestino = s;
    }

    public void setSelecaoFiscal(String[] s) {
        itemFiscal = s;
    }

    public void setSelecaoResponsavel(String[] s) {
        itemResponsavel = s;
    }

    public void setSelecaoUsuario(String[] s) {
        itemUsuario = s;
    }

    /**
     * The timer must be built and started here, before super.start, so the elapsed-time label is
     * already running when run begins and run can stop it at the end.
     */
    @Override
    public void start() {
        timer = new Tempo(labelTempo);
        timer.start();
        super.start();
    }

    @Override
    public void run() {

        ResultSet rs;

        // Sums the lengths of every non-null selection. For example, 3 destinations and 2 doctors
        // give a maximum of 5. Doctor exam links do not add to this count.
        int contaItens = 0;
        if (itemDestino != null) {
            contaItens += itemDestino.length;
        }
        if (itemMedicoCrm != null) {
            contaItens += itemMedicoCrm.length;
        }
        if (itemConvenio != null) {
            contaItens += itemConvenio.length;
        }
        if (itemExame != null) {
            contaItens += itemExame.length;
        }
        if (itemPaciente != null) {
            contaItens += itemPaciente.length;
        }
        if (itemFiscal != null) {
            contaItens += itemFiscal.length;
        }
        if (itemResponsavel != null) {
            contaItens += itemResponsavel.length;
        }
        if (itemUsuario != null) {
            contaItens += itemUsuario.length;
        }
        progresso.setMaximum(contaItens);
        progresso.setValue(0);

        // Three statements are needed because a query sent through a statement closes that
        // statement's open ResultSet. st holds each category's main result while it is read, st2
        // carries the inserts, and st3 runs the doctor exam-link query nested inside the doctor
        // loop.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();

        try {
            // The buffer is shared by every category, so each branch clears it before building its
            // own query.
            StringBuilder buf = new StringBuilder();
            if (itemDestino != null) {
                buf.delete(0, buf.length());
                buf.append("select des_codigo, des_descricao, des_senhaweb, des_conectarweb ");
                buf.append("from destino ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                // No code filter is added when the selection covers the full count. A zero-length
                // array also adds no filter, so that branch then reads every row of the default
                // branch (filialPadrao).
                if ((itemDestino.length != qtdeDestinos) && (itemDestino.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemDestino.length; i++) {
                        // Builds OR'ed equality tests. For codes A and B this gives "and
                        // (des_codigo = 'A' or des_codigo = 'B')". No " or " follows the last
                        // item.
                        buf.append("des_codigo = ").append("'").append(StringUtil.textoDB(itemDestino[i])).append("'");
                        if (i < itemDestino.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                // Each category's query goes through st. This is only done after the previous
                // category's result set has been fully read.
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    // Every export array alternates names and values: even positions hold the web
                    // field name, odd positions hold its value. The length is twice the field
                    // count, here 5 pairs.
                    String comando[] = new String[10];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoDestino";
                    comando[3] = rs.getString("des_codigo");
                    comando[4] = "descricaoDestino";
                    comando[5] = rs.getString("des_descricao");
                    comando[6] = "senhaDestino";
                    comando[7] = rs.getString("des_senhaweb");
                    comando[8] = "ativadoDestino";
                    // The destination active flag is sent as the text "true" or "false". Other
                    // categories use "1"/"0" or "S"/"N" for their flags.
                    comando[9] = (rs.getBoolean("des_conectarweb") ? "true" : "false");
                    // "destinos" names the target in the export area and "I" is passed as the
                    // operation code for every record this class sends.
                    DBUtil.insereExportaWeb(st2, "destinos", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemMedicoCrm != null) {
                buf.delete(0, buf.length());
                buf.append("select med_conselho, med_crm, med_nome, med_uf, med_senhaweb ");
                buf.append("from medico ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                // Doctors are matched on the combination of council, CRM and UF, so each selected
                // entry adds a parenthesised three-column test.
                if ((itemMedicoCrm.length != qtdeMedicos) && (itemMedicoCrm.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemMedicoCrm.length; i++) {
                        buf.append("(med_conselho = '").append(StringUtil.textoDB(itemMedicoConselho[i])).append("' and med_crm = '").append(StringUtil.textoDB(itemMedicoCrm[i])).append("' and med_uf = '").append(StringUtil.textoDB(itemMedicoUF[i])).append("')");
                        if (i < itemMedicoCrm.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {

                    // Six pairs: base code, council, CRM, UF, web password and name.
                    String comando[] = new String[12];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "conselhoMedico";
                    comando[3] = rs.getString("med_conselho");
                    comando[4] = "crmMedico";
                    comando[5] = rs.getString("med_crm");
                    comando[6] = "ufMedico";
                    comando[7] = rs.getString("med_uf");
                    comando[8] = "senhaMedico";
                    comando[9] = rs.getString("med_senhaweb");
                    comando[10] = "nomeMedico";
                    comando[11] = rs.getString("med_nome");
                    DBUtil.insereExportaWeb(st2, "medicos", "I", comando);

                    // Reusing the buffer here does not disturb the main doctor query, which was
                    // already sent. The next category clears the buffer again before use.
                    buf.setLength(0);
                    buf.append("select med_conselho, med_crm, med_uf, exa_codigo, mew_proibido from medicoexameweb ");
                    buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append(" and med_conselho = '").append(StringUtil.textoDB(rs.getString("med_conselho"))).append("' ");
                    buf.append(" and med_crm = '").append(StringUtil.textoDB(rs.getString("med_crm"))).append("' ");
                    buf.append(" and med_uf = '").append(StringUtil.textoDB(rs.getString("med_uf"))).append("' ");
                    // Runs once per exported doctor on st3, so rs on st stays open and the doctor
                    // loop can continue.
                    ResultSet rsM = Conexao.executeQuery(st3, buf);
                    String comando2[];
                    while (rsM.next()) {
                        comando2 = new String[12];
                        comando2[0] = "codigoBase";
                        comando2[1] = Variaveis.codigoBaseWeb;
                        comando2[2] = "conselhoMedicoExame";
                        comando2[3] = rsM.getString("med_conselho");
                        comando2[4] = "crmMedicoExame";
                        comando2[5] = rsM.getString("med_crm");
                        comando2[6] = "ufMedicoExame";
                        comando2[7] = rsM.getString("med_uf");
                        comando2[8] = "codigoExameMedicoExame";
                        comando2[9] = rsM.getString("exa_codigo");
                        comando2[10] = "proibidoMedicoExame";
                        comando2[11] = rsM.getString("mew_proibido");
                        // Exam links use the overload that also receives
                        // ParametrosGerais.getCopiaMedico(); every other insert in run uses the
                        // shorter form.
                        DBUtil.insereExportaWeb(st2, "medicosexames", "I", ParametrosGerais.getCopiaMedico(), comando2);
                    }
                    // Advances once per doctor after all of that doctor's exam links are sent, so
                    // the links themselves never move the bar.
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemUsuario != null) {
                buf.delete(0, buf.length());
                // Unlike the other categories, users are not limited to the default branch.
                // "where" appears only when a code filter is needed, so a full selection reads the
                // whole user table.
                buf.append("select usr_codigo, usr_nome, usr_assinaturaweb from usuario ");
                if ((itemUsuario.length != qtdeUsuarios) && (itemUsuario.length > 0)) {
                    buf.append(" where ");
                    for (int i = 0; i < itemUsuario.length; i++) {
                        buf.append("usr_codigo = '").append(StringUtil.textoDB(itemUsuario[i])).append("' ");
                        if (i < itemUsuario.length - 1) {
                            buf.append(" or ");
                        }
                    }
                }
                // The unfiltered user query is the bare select, which is why the where clause is
                // added only inside the filter branch.
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[8];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoUsuario";
                    comando[3] = rs.getString("usr_codigo");
                    comando[4] = "nomeUsuario";
                    comando[5] = rs.getString("usr_nome");
                    comando[6] = "assinaturaUsuario";
                    comando[7] = rs.getString("usr_assinaturaweb");
                    DBUtil.insereExportaWeb(st2, "usuario", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemConvenio != null) {
                buf.delete(0, buf.length());
                buf.append("select con_codigo, con_fantasia, con_senhaweb, con_proibidoweb ");
                buf.append("from convenios ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                if ((itemConvenio.length != qtdeConvenios) && (itemConvenio.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemConvenio.length; i++) {
                        // Health-plan codes are appended without quotes, as numeric comparisons,
                        // unlike destination and exam codes.
                        buf.append("con_codigo = ").append(itemConvenio[i]);
                        if (i < itemConvenio.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[10];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoConvenio";
                    comando[3] = rs.getString("con_codigo");
                    comando[4] = "descricaoConvenio";
                    comando[5] = rs.getString("con_fantasia");
                    comando[6] = "senhaConvenio";
                    comando[7] = rs.getString("con_senhaweb");
                    comando[8] = "bloqueadoConvenio";
                    // A blocked plan is sent as "1", otherwise "0".
                    comando[9] = (rs.getBoolean("con_proibidoweb") ? "1" : "0");
                    DBUtil.insereExportaWeb(st2, "convenios", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemPaciente != null) {
                buf.delete(0, buf.length());
                // Seven pairs are sent per patient: base code, code, name, web password, CPF, SIF
                // and owner.
                buf.append("select pac_codigo, pac_nome, pac_senhaweb, pac_sif, pac_cpf, pac_proprietario ");
                buf.append("from paciente ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                if ((itemPaciente.length != qtdePacientes) && (itemPaciente.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemPaciente.length; i++) {
                        buf.append("pac_codigo = ").append(itemPaciente[i]);
                        if (i < itemPaciente.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[14];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoPaciente";
                    comando[3] = rs.getString("pac_codigo");
                    comando[4] = "nomePaciente";
                    comando[5] = rs.getString("pac_nome");
                    comando[6] = "senhaPaciente";
                    comando[7] = rs.getString("pac_senhaweb");
                    comando[8] = "cpfPaciente";
                    comando[9] = rs.getString("pac_cpf");
                    comando[10] = "sifPaciente";
                    comando[11] = rs.getString("pac_sif");
                    comando[12] = "proprietarioPaciente";
                    comando[13] = rs.getString("pac_proprietario");
                    DBUtil.insereExportaWeb(st2, "paciente", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemFiscal != null) {
                buf.delete(0, buf.length());
                buf.append("select ent_codigo, ent_fantasia, ent_senhaweb, ent_tipo, ent_cpfcnpj ");
                buf.append("from entidade ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                // The fiscal branch and the responsible branch read the same entidade table and
                // differ only in ent_tipo: "I" here and "P" below. Each literal is also sent back
                // as tipoEntidade.
                buf.append(" and ent_tipo = '").append("I").append("' ");
                if ((itemFiscal.length != qtdeFiscais) && (itemFiscal.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemFiscal.length; i++) {
                        buf.append("ent_codigo = ").append(itemFiscal[i]);
                        if (i < itemFiscal.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[12];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoEntidade";
                    comando[3] = rs.getString("ent_codigo");
                    comando[4] = "nomeEntidade";
                    comando[5] = rs.getString("ent_fantasia");
                    comando[6] = "senhaEntidade";
                    comando[7] = rs.getString("ent_senhaweb");
                    comando[8] = "cpfEntidade";
                    comando[9] = rs.getString("ent_cpfcnpj");
                    comando[10] = "tipoEntidade";
                    comando[11] = "I";
                    DBUtil.insereExportaWeb(st2, "entidade", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemResponsavel != null) {
                buf.delete(0, buf.length());
                buf.append("select ent_codigo, ent_fantasia, ent_senhaweb, ent_tipo, ent_cpfcnpj ");
                buf.append("from entidade ");
                buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                // Same query shape as the fiscal branch, restricted to type "P".
                buf.append(" and ent_tipo = '").append("P").append("' ");
                if ((itemResponsavel.length != qtdeResponsaveis) && (itemResponsavel.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemResponsavel.length; i++) {
                        buf.append("ent_codigo = ").append(itemResponsavel[i]);
                        if (i < itemResponsavel.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[12];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoEntidade";
                    comando[3] = rs.getString("ent_codigo");
                    comando[4] = "nomeEntidade";
                    comando[5] = rs.getString("ent_fantasia");
                    comando[6] = "senhaEntidade";
                    comando[7] = rs.getString("ent_senhaweb");
                    comando[8] = "cpfEntidade";
                    comando[9] = rs.getString("ent_cpfcnpj");
                    comando[10] = "tipoEntidade";
                    comando[11] = "P";
                    DBUtil.insereExportaWeb(st2, "entidade", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            if (itemExame != null) {
                buf.delete(0, buf.length());
                // The select lists exa_interferencia and exa_diagnostico twice. Each is read once
                // by name below.
                buf.append("select a.exa_codigo, a.exa_descricao, a.exa_interferencia, a.exa_diagnostico, a.exa_sinonimo, a.exa_interferencia, ");
                buf.append("a.exa_diagnostico, a.exa_proibidoweb, b.mco_codigo, b.emc_codigoamb, b.emc_codigocbhpm, b.emc_referencia, b.emc_preparo, ");
                buf.append("b.emc_prepamostra, b.emc_inadequada, b.emc_conservacao, b.emc_procedimento, b.emc_instrcoleta, c.met_descricao, ");
                buf.append("d.mco_descricao, e.prz_descricao, b.emc_proibido, a.exa_proibido ");
                buf.append("from exames a ");
                // Left joins keep exams that have no collection-material row, whose material,
                // method and deadline columns then come back null. An exam linked to several
                // materials returns one row per material, and each row is exported and advances
                // the bar. Only the exam codes count toward the bar's maximum.
                buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
                buf.append("left join metodologia c on b.fil_codigo = c.fil_codigo and b.met_codigo = c.met_codigo ");
                buf.append("left join materialcoleta d on b.fil_codigo = d.fil_codigo and b.mco_codigo = d.mco_codigo ");
                buf.append("left join prazoentrega e on b.fil_codigo = e.fil_codigo and b.prz_codigo = e.prz_codigo ");
                buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
                if ((itemExame.length != qtdeExames) && (itemExame.length > 0)) {
                    buf.append(" and (");
                    for (int i = 0; i < itemExame.length; i++) {
                        buf.append("a.exa_codigo = '").append(StringUtil.textoDB(itemExame[i])).append("'");
                        if (i < itemExame.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    String comando[] = new String[42];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "codigoExame";
                    comando[3] = rs.getString("exa_codigo");
                    comando[4] = "codigoMaterialExame";
                    comando[5] = rs.getString("mco_codigo");
                    comando[6] = "descricaoExame";
                    comando[7] = rs.getString("exa_descricao");
                    comando[8] = "modoColetaExame";
                    // Free-text fields pass through StringUtil.tratarEntidadesHTML before export.
                    // Codes and short descriptions are sent unchanged.
                    comando[9] = StringUtil.tratarEntidadesHTML(rs.getString("emc_instrcoleta"));
                    comando[10] = "sinonimoExame";
                    comando[11] = rs.getString("exa_sinonimo");
                    comando[12] = "metodoExame";
                    comando[13] = rs.getString("met_descricao");
                    comando[14] = "ambExame";
                    comando[15] = rs.getString("emc_codigoamb");
                    comando[16] = "cbhpmExame";
                    comando[17] = rs.getString("emc_codigocbhpm");
                    comando[18] = "prazoExame";
                    comando[19] = rs.getString("prz_descricao");
                    comando[20] = "valorReferenciaExame";
                    comando[21] = StringUtil.tratarEntidadesHTML(rs.getString("emc_referencia"));
                    comando[22] = "interferenciaExame";
                    comando[23] = StringUtil.tratarEntidadesHTML(rs.getString("exa_interferencia"));
                    comando[24] = "diagnosticoExame";
                    comando[25] = StringUtil.tratarEntidadesHTML(rs.getString("exa_diagnostico"));
                    comando[26] = "proibidoExame";
                    comando[27] = rs.getString("exa_proibidoweb");
                    comando[28] = "modoPreparoExame";
                    comando[29] = StringUtil.tratarEntidadesHTML(rs.getString("emc_preparo"));
                    comando[30] = "materialExame";
                    comando[31] = rs.getString("mco_descricao");
                    comando[32] = "preparoAmostraExame";
                    comando[33] = StringUtil.tratarEntidadesHTML(rs.getString("emc_prepamostra"));
                    comando[34] = "amostraInadequadaExame";
                    comando[35] = StringUtil.tratarEntidadesHTML(rs.getString("emc_inadequada"));
                    comando[36] = "conservacaoExame";
                    comando[37] = StringUtil.tratarEntidadesHTML(rs.getString("emc_conservacao"));
                    comando[38] = "procedimentoExame";
                    comando[39] = StringUtil.tratarEntidadesHTML(rs.getString("emc_procedimento"));
                    comando[40] = "bloqueadoExame";
                    // Under JDBC, getBoolean returns false for SQL NULL. An exam with no material
                    // row is therefore "S" only when exa_proibido is true. For example,
                    // emc_proibido false with exa_proibido true gives "S", and both false gives
                    // "N".
                    comando[41] = (rs.getBoolean("emc_proibido") || rs.getBoolean("exa_proibido") ? "S" : "N");
                    DBUtil.insereExportaWeb(st2, "exames", "I", comando);
                    progresso.setValue(progresso.getValue() + 1);
                }
            }
            // Reached only after every selected category has been read and sent without an
            // exception.
            Conexao.arquivaSQL();
        } catch (Exception ex) {
            // Any exception from a query, a read or an insert ends the whole export here, and the
            // remaining categories are skipped.
            try {
                // A failure in anulaSQL is ignored, so the error reported below is the one that
                // stopped the export.
                Conexao.anulaSQL();
            } catch (SQLException exb) {
            }
            // The message is shown with a null parent and the stack trace of the first failure.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            // All three statements are closed on both the success path and the error path.
            Conexao.fecharStatement(st);
            Conexao.fecharStatement(st2);
            Conexao.fecharStatement(st3);
        }
        Conexao.fecharStatement(st);
        // Stopping the timer after the finally block freezes the elapsed-time label whether the
        // export succeeded or failed, before listeners are told.
        timer.stop();
        // Listeners are notified last, after the database work and cleanup, so they can rely on
        // the export having ended.
        fireAvisaFinal();
    }
}
