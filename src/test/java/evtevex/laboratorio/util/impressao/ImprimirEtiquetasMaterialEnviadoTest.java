package evtevex.laboratorio.util.impressao;

import static org.junit.jupiter.api.Assertions.assertThrows;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;

import java.awt.HeadlessException;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Etiqueta do envio 97 (filial 1, da célula 97 para a 98, um material identificado) numa filial de apoio, cuja tela de envio não tem o campo
 * do convênio: o código chega vazio.
 */
class ImprimirEtiquetasMaterialEnviadoTest {

    private final String tipoFilial = Variaveis.tipoFilialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.tipoFilialPadrao = tipoFilial;
        BancoLocal.desfazer();
    }

    @Test
    void filialDeApoioSemConvenioUsaOLayoutGeral() throws SQLException {
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 97, 'ALMOXARIFADO'), (1, 98, 'LAB CLIENTE')",
            "insert into materialenviado (fil_codigo, men_codigo, cel_codorigem, cel_coddestino) values (1, 97, 97, 98)",
            "insert into materialidentificado (fil_codigo, cel_codigo, mid_codigo, men_codigo) values (1, 98, 1, 97)");
        Variaveis.tipoFilialPadrao = "A";

        // Sem modelo no layout geral, chega ao aviso (que sem tela não abre) em vez de falhar no código do convênio
        assertThrows(HeadlessException.class, () -> ImprimirEtiquetasMaterialEnviado.imprimir("1", "97", ""));
    }
}
