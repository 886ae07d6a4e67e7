/*
 * Specializes the sysmexxt2000ibi ASTM listener for this package's equipment. It installs a local
 * RecordParser, calls encerrarTransmissao before each outgoing request, and builds shorter header,
 * patient and order records. Incoming text reaches parse, which acts only on a complete message
 * running from header to termination record. It feeds each carriage-return-separated record to the
 * parser, then calls Conexao.arquivaSQL and schedules a refresh of open requests. On any exception
 * parse clears rx_list, stops the timer, goes idle and calls Conexao.anulaSQL. teste and resultado
 * drive the same paths from dialogs for manual checks.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxp300;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceListener {

    /**
     * Builds this package's RecordParser, points its callbacks back at this listener, and
     * registers it with the superclass so parse reaches it through recordParser.
     */
    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String pac_exames, String acao)
    {
        // Caches every request value in inherited fields before anything else runs, so they are
        // set even if the transmission step below fails.
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome = pac_nome;
        this.pac_sexo = pac_sexo;
        req_idade = pac_idade;
        req_data = data;
        req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = pac_exames;
        // Splitting on single spaces with limit 0 drops trailing empty strings, so "HGB HCT "
        // yields two codes, while a double space leaves an empty code in the middle; a null
        // pac_exames throws here, before any sending.
        exames = pac_exames.split(" ", 0);
        ultima_acao = acao;

        // An exception from encerrarTransmissao is only shown to the user and does not stop the
        // request from being sent.
        try
        {
            encerrarTransmissao();
        }
        catch(Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        
        // Calls the superclass's map-taking overload directly with a null map, so this class's own
        // overload below does not run a second time.
        return super.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
                rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
                mco_codigo, rec_codigo, pac_exames, acao, null);
    }
    
    /**
     * Repeats the same field caching and encerrarTransmissao step as the overload above, but
     * forwards the caller's mapaParametros to the superclass.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String pac_exames, String acao, HashMap<String, String> mapaParametros)
    {
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome = pac_nome;
        this.pac_sexo = pac_sexo;
        req_idade = pac_idade;
        req_data = data;
        req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = pac_exames;
        exames = pac_exames.split(" ", 0);
        ultima_acao = acao;
        
        try
        {
            encerrarTransmissao();
        }
        catch(Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }

        return super.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
                rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
                mco_codigo, rec_codigo, pac_exames, acao, mapaParametros);
    }

    @Override
    public void teste() {
        // The flag is fixed at true, so the dialog is always shown.
        boolean debug = true;
        if (debug)
        {
            int x = JOptionPane.showOptionDialog(null, "Tipo teste?", "Tipo teste?", 0, 0, null, new String[] { "Confirmação ACK", "Recebimento de resultado"}, 0);
            if (x == 0)
            {
                //teste ack
                for (int i = 0; i < 6; i++)
                {
                    // Feeds the ACK control character (6) to the handshake handler six times in a
                    // row, as if the equipment had confirmed six frames.
                    handShakeCharReceived((char) 6);
                }
            }
            else
            {
                // Any choice other than the first button, including closing the dialog (which
                // returns a negative value), runs the simulated result.
                resultado();
            }
        }
    }
    
    @Override
    public String getMsgStart() {
        // The Java literal yields H|\ ; parse requires a message to begin with it.
        return "H|\\";
    }

    @Override
    public String getMsgEnd() {
        // parse requires a message to end with the termination record plus its carriage return.
        return "L|1|N\r";
    }

    @Override
    public String parse(String message) {
        try {

            // A message missing either the start or end marker is ignored and "" is returned, with
            // no parser call and no database step.
            if (message.startsWith(getMsgStart())) {

                /*
                 * Termina a comunicação. Exemplo: L|1|N
                 */
                if (message.endsWith(getMsgEnd())) {
                    
                    // Each carriage-return-separated piece is one ASTM record, the last being the
                    // termination record.
                    String[] messages = message.split("\r");
                    if (messages != null) {
                        for (String s : messages) {
                            // Records are handled in the order received; an exception from any
                            // record skips the remaining ones and goes straight to the catch.
                            recordParser.recordFound(s);
                        }

                        // Runs only after every record was handled without an exception; the catch
                        // block calls anulaSQL instead.
                        Conexao.arquivaSQL();
                        
                        //Atualiza requisições em aberto
                        RefreshTimer.waitAndRefresh( this, TIME_TO_REFRESH );
                    }
                }
            }


        } catch (Exception ex) {
            // Resets the receive state (buffer, timer, idle) so the next message starts clean.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();

            try {
                Conexao.anulaSQL();
                // The returned text reports the failure to the caller; a further SQLException from
                // anulaSQL gives a second message warning that the database may hold inconsistent
                // data.
                return("Erro ao analisar dados recebidos do equipamento.");
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"AbstractASTMInterfaceamento: exceção SQL em parse");
                return("Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.");
            }
        }

        // An empty string signals success or an ignored incomplete message.
        return("");
    }
    
    /**
     * Asks for a sample id and, unless it is blank, pushes a fixed sample result message through
     * parse. The typed id is not placed in the message.
     */
    private void resultado()
    {
        String req = JOptionPane.showInputDialog("Informe o Id da amostra");
        if (!Funcoes.textoVazio(req))
        {
            StringBuilder msg = new StringBuilder();
            msg.append("H|\\^&|||XP-300^00-13^^^^A8701^AR408878||||||||E1394-97[CR]");
            msg.append("P|1[CR]");
            msg.append("O|1||^^[SP][SP][SP]010005105001^M|^^^^WBC\\^^^^RBC\\^^^^HGB\\^^^^HCT\\^^^^MCV\\^^^^MCH\\^^^^MCHC\\^^^^PLT\\^^^^LYM%\\^^^^MXD%\\^^^^NEUT%\\^^^^LYM#\\^^^^MXD#\\^^^^NEUT#\\^^^^RDW-SD\\^^^^RDW-CV\\^^^^PDW\\^^^^MPV\\^^^^P-LCR\\^^^^PCT|||||||N||||||||||||||F[CR]");
            msg.append("R|1|^^^^WBC^1|[SP][SP]7.4|10*3/uL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|2|^^^^RBC^1|[SP]4.66|10*6/uL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|3|^^^^HGB^1|[SP]11.3|g/dL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|4|^^^^HCT^1|[SP]34.4|%||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|5|^^^^MCV^1|[SP]73.8|fL||L||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|6|^^^^MCH^1|[SP]24.2|pg||L||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|7|^^^^MCHC^1|[SP]32.8|g/dL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|8|^^^^PLT^1|[SP][SP]375|10*3/uL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|9|^^^^LYM%^1|[SP]35.8|%||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|10|^^^^MXD%^1|3.3|%||A||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|11|^^^^NEUT%^1|---.-|%||A||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|12|^^^^LYM#^1|[SP][SP]2.6|10*3/uL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|13|^^^^MXD#^1|9.9|10*3/uL||A||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|14|^^^^NEUT#^1|---.-|10*3/uL||A||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|15|^^^^RDW-SD^1|[SP]37.4|fL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|16|^^^^RDW-CV^1|[SP]12.8|%||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|17|^^^^PDW^1|[SP]10.0|fL||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|18|^^^^MPV^1|[SP][SP]8.4|fL||L||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|19|^^^^P-LCR^1|[SP]14.0|%||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("R|20|^^^^PCT^1|[SP]0.31|%||N||||[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]||20170324145949[CR]");
            msg.append("L|1|N[CR]");
        
            // The text passes through equipamento.arruma before parse. parse acts only if the
            // result starts with H|\ and ends with L|1|N followed by a carriage return.
            parse(equipamento.arruma(msg.toString()));
        }
    }

    @Override
    protected String getHeaderRecord() 
    {
        // Yields "H|" followed by DELIMITERS, eleven field separators, "E1394-97" and a carriage
        // return.
        StringBuilder record = new StringBuilder("H|");
        record.append(DELIMITERS);
        record.append("|||||||||||");
        record.append("E1394-97");
        record.append('\r');
        return record.toString();
    }

    /**
     * Overridden with an empty body, so no comment record is added to outgoing messages.
     */
    @Override
    protected void addCommentRecord() 
    {
        
    }
    
    @Override
    public String getDefaultOrderRecord(int order_sequence, String sample_id,
            ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, 
            String dilution, String priority, String request_order,
            String action_code, String report_type) 
    {
        // Ignores the caller's report_type and always passes "F" to the inherited order builder.
        return super.getDefaultOrderRecord(order_sequence, sample_id, test_item_numbers, test_item_names, dilution, priority, request_order, action_code, "F");
    }
    
    @Override
    protected String getPatientRecord(int patient_sequence, String patient_id,
            String pac_nome, String pac_sobrenome, String pac_dataNasc, String pac_sexo) 
    {
        // Ignores every argument, so the patient record is always "P|1" followed by a carriage
        // return.
        StringBuilder record = new StringBuilder("P|");
        record.append("1");

        record.append('\r');
        return record.toString();
    }

}
