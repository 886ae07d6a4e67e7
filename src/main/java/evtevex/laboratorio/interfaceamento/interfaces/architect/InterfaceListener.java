/*
 * Receives parsed ASTM traffic from the analyzer. The constructor wires a RecordParser back to
 * this listener. Result Test ID fields are split into a map keyed by component position. Host
 * query requests are decoded into branch, requisition and tube codes, which are held in fields
 * under the hostQuery flag until the end of transmission. At that point the equipment is asked to
 * send the requisition, so a query is answered only after the base end-of-transmission handling
 * has run.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architect;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    /**
     * The keys 7 to 11 below hold caret components 6 to 10 of the Test ID field; they must not
     * collide with the inherited keys used for components 0 to 5.
     */
    public static final String RESULT_STATUS_INTERPRETATION = "I";
    public static final Integer TEST_STATUS = new Integer(7);
    public static final Integer TEST_REAGENT_LOT = new Integer(8);
    public static final Integer TEST_REAGENT_SERIAL_NUMBER = new Integer(9);
    public static final Integer TEST_CONTROL_LOT_NUMBER = new Integer(10);
    public static final Integer TEST_RESULT_TYPE = new Integer(11);
    // INFO: Variaveis de controle Host Query.
    public boolean hostQuery = false;
    /**
     * Set by responderRequest and read by tratarEndOfTX; a second request before end of
     * transmission overwrites the first.
     */
    private String host_fil_codigo = null;
    private String host_req_codigo = null;
    private String host_rec_codigo = null;

    public InterfaceListener() {
        // The parser gets a reference to this listener before it is handed to the base class, so
        // records it parses can call back into this listener.
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }

    @Override
    public Map<Integer, String> parseResultTestIDField(String test_id_field) {
        // Preencher a string ate ficar = ao maximo de fields

        try {
            // The field is padded with '^', and the limit -1 keeps trailing empty components, so
            // every index up to 10 has an entry even when the instrument omits trailing parts; a
            // shorter split still falls into the catch.
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 10, '^', 0);

            Map<Integer, String> map = new HashMap<Integer, String>();
            String[] strings = temp.toString().split("\\^", -1);

            // Separar os campos
            map.put(TEST_ID, strings[0]);
            map.put(TEST_NAME, strings[1]);
            map.put(TEST_TYPE, strings[2]);
            map.put(TEST_ITEM_NUMBER, strings[3]);
            map.put(TEST_ITEM_NAME, strings[4]);
            map.put(TEST_DILUTION, strings[5]);
            map.put(TEST_STATUS, strings[6]);
            map.put(TEST_REAGENT_LOT, strings[7]);
            map.put(TEST_REAGENT_SERIAL_NUMBER, strings[8]);
            map.put(TEST_CONTROL_LOT_NUMBER, strings[9]);
            map.put(TEST_RESULT_TYPE, strings[10]);

            return map;
        } catch (Exception ex) {
            // INFO: Nao deveria parar completamente o fluxo
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }

        // Reached after any exception, including a null field, so callers receive null instead of
        // a map.
        return null;
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {

        // Tratar o starting_range para separar o barcode
        starting_range = starting_range.substring(1);

        // INFO: Verificar se o tamanho bate com o tubo.
        if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
            return;
        }

        // INFO: Separar os dados do tubo
        String fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
        starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        String rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

        System.out.println(fil_codigo);
        System.out.println(req_codigo);
        System.out.println(rec_codigo);

        host_fil_codigo = fil_codigo;
        host_req_codigo = req_codigo;
        host_rec_codigo = rec_codigo;

        this.hostQuery = true;
    }

    @Override
    protected void tratarEndOfTX() throws Exception {

        // Base handling runs first, and only then is the stored query answered.
        super.tratarEndOfTX();

        // Manda para o equipamento tratar o tubo
        // Flag controla se deve ou nao responder host_query
        if (this.hostQuery) {
            equipamento.transmiteRequisicao(host_fil_codigo, host_req_codigo, host_rec_codigo);
            // Clearing the flag stops the next transmission from sending the same requisition
            // again.
            this.hostQuery = false;
        }

    }
}
