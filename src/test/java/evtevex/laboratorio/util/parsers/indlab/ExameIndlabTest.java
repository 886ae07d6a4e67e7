package evtevex.laboratorio.util.parsers.indlab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * XML de um exame do IndLab: gravar o exame novo e depois o relacionamento com o exame do laboratório gera o XML
 * duas vezes, e as duas precisam trazer os formatos e campos.
 */
class ExameIndlabTest {

    @Test
    void xmlGeradoDuasVezesMantemFormatosECampos() {
        ExameIndlab exame = new ExameIndlab("GLI", "GLICOSE", "40302040");
        CampoIndlab campo = new CampoIndlab();
        campo.setFormato(3);
        campo.setItemNumero(1);
        campo.setItemNome("Glicose");
        campo.setUnidadeMedida("mg/dL");
        campo.setVlrReferencia("70 a 99");
        campo.setMetodologia("Enzimático");
        exame.addCamposRelacionamento("3-1", campo);

        String primeiro = exame.getXml();

        assertTrue(primeiro.contains("Glicose"), primeiro);
        assertEquals(primeiro, exame.getXml());
    }
}
