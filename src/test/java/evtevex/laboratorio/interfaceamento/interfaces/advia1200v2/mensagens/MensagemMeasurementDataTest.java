package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.InterfaceConfiguracao;

import org.junit.jupiter.api.Test;

/**
 * Resultado (tipo R) no formato novo, sem exames.
 */
class MensagemMeasurementDataTest {

    @Test
    void leAmostraComLetraNoFormatoNovo() {
        InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
        configuracao.setNovoFormato(true);
        // 5 posições, 000 exames, data, classificações "00", amostra (posição 18) e dois comentários de 16
        String dados = "     " + "000" + "20240115" + "00" + "AMOST12345678" + " "
                + "COMENTARIO 1    " + "COMENTARIO 2    ";
        BaseRecebimento base = new BaseRecebimento("\u0002" + "1R" + dados + "\u0003" + "00" + "\r\n");

        MensagemMeasurementData resultado = new MensagemMeasurementData(base, configuracao, null);

        assertEquals("AMOST12345678", resultado.getSampleId());
        assertEquals("COMENTARIO 1", resultado.getComment1());
    }
}
