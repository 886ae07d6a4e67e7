package evtevex.laboratorio.util.parsers.pardini.resultado;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Campos do exame do H. Pardini carregados do XML gravado em examespardini: a linha de Metodo sem CDATA é envolvida em
 * CDATA e fica no exame. Nada é arquivado: a transação é anulada no fim.
 */
class CamposRelacionamentoHPardiniUtilTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void linhaSemCdataFicaNoExame() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into examespardini (ehp_codmaterial, ehp_codexame, fil_codigo, lae_codigo, ehp_xml) values "
            + "('95', 'GLI', 1, 95, '<SuperExame>\n<CodExmApoio>95|GLI|1</CodExmApoio>\n<Metodo>Glicose oxidase & peroxidase</Metodo>\n</SuperExame>')");

        CamposImportacaoHPardini campos = (CamposImportacaoHPardini) CamposRelacionamentoHPardiniUtil
            .carregarCamposAutomaticamente("95", "95|GLI|1", "GLI", 1);

        ElementoHPardini superExame = (ElementoHPardini) campos.getCamposImportacao();
        assertEquals("Glicose oxidase & peroxidase", superExame.getFilho("Metodo").getValor());
    }
}
