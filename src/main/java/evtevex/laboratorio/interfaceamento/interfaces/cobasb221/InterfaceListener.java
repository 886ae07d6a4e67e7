/*
 * ASTM listener whose constructor installs this package's RecordParser and links it back to the
 * listener, so incoming records are handled there with this listener as equip. enviarRequisicao
 * sends nothing to the device. It marks each requested exam's status in the database, closes the
 * statement, archives the SQL and then reports success.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb221;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends InterfaceASTMListener
{
    /**
     * RecordParser casts equip to this class and tries this name first when looking up the INT
     * code, before the per-field name.
     */
    public String NOME_EXAME = "GASO";

    protected String INSTRUMENT_NAME = "";
    protected String INSTRUMENT_SYSTEM_VERSION = "";
    public InterfaceListener()
    {
        // The parser gets its back-reference before it is handed to the base class, so it can
        // reach this listener as soon as records arrive.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    public String getErroTraduzido(String erro)
    {
        return null;
    }

    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                   String rackposition, String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
                                   String acao)
    {
        try
        {
            Statement st = Conexao.getStatement();

            // With limit 0, trailing empty strings are dropped: "NA K " gives ["NA","K"]. Double
            // spaces still yield empty entries, and these are passed through to the status update.
            String[] exms = pac_exames.split(" ",0);

            // Status 1 is written when acao is "N" and 3 for any other value. A null acao throws
            // and ends in the catch below.
            for (String s:exms)
                atualizarSituacaoExame(st,fil_codigo,req_codigo,rec_codigo,s,mco_codigo,int_codigo,null,(acao.equals("N") ? 1 : 3));
            Conexao.fecharStatement(st);

            Conexao.arquivaSQL();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            return "Enviando requisição de " + pac_nome;
        }
        catch (Exception ex)
        {
            // Any failure, including a null exam list, is shown in an error dialog and returns an
            // empty string instead of the status text.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());

            return "";
        }
    }
}
