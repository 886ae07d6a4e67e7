/*
 * Fills the material grid of Exame directly through modeloMatCol and calls its private methods by
 * reflection. One test checks that checkPadroes leaves a single material marked as default when
 * several rows are flagged "1". The other checks that getQtdeExameProibidoApoio counts a material
 * forbidden for support once. Each test saves the default branch per instance and restores it
 * afterward, along with BancoLocal.desfazer.
 */
package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;

import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Materiais do exame: um só material padrão é gravado, e um material proibido para apoio conta uma vez, não uma vez
 * por linha da grade (a soma igual ao número de linhas grava a exclusão do exame inteiro).
 */
class ExameTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void materialPadraoNovoNoMeioDaGradeFicaOUnicoPadrao() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        Exame tela = new Exame();
        DadosModelo gravado = material(1, false);
        DadosModelo novoPadrao = material(2, true);
        DadosModelo novo = material(3, false);
        // Each row holds a code, two labels, the DadosModelo and a "0" or "1" flag string; here
        // the first row is a stored non-default material.
        tela.modeloMatCol.addLine(new Object[] {1, "A", "A", gravado, "0"});
        tela.modeloMatCol.addLine(new Object[] {2, "B", "B", novoPadrao, "1"});
        tela.modeloMatCol.addLine(new Object[] {3, "C", "C", novo, "1"});
        metodo("checkPadroes").invoke(tela);
        // Only the material created as default keeps the flag; rows 1 and 3 end up false even
        // though row 3 is also flagged "1".
        assertEquals("false true false", gravado.getMaterialPadrao() + " " + novoPadrao.getMaterialPadrao() + " " + novo.getMaterialPadrao());
    }

    @Test
    void materialProibidoParaApoioContaUmaVez() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        Exame tela = new Exame();
        DadosModelo proibido = material(1, true);
        proibido.setMaterialProibidoApoio(true);
        // All three rows are flagged "1", but only the first material is forbidden for support.
        tela.modeloMatCol.addLine(new Object[] {1, "A", "A", proibido, "1"});
        tela.modeloMatCol.addLine(new Object[] {2, "B", "B", material(2, false), "1"});
        tela.modeloMatCol.addLine(new Object[] {3, "C", "C", material(3, false), "1"});
        Method m = Exame.class.getDeclaredMethod("getQtdeExameProibidoApoio", String.class, DadosModelo.class);
        m.setAccessible(true);
        // The expected 1 rather than 3 shows the forbidden material is counted once, not once per
        // grid row.
        assertEquals(1, m.invoke(tela, "GLI", proibido));
    }

    /**
     * Builds a material whose two text fields are both "M" plus its code, with padrao as its
     * default flag.
     */
    private static DadosModelo material(int codigo, boolean padrao) {
        DadosModelo d = new DadosModelo();
        d.setMatCol(codigo, "M" + codigo, "M" + codigo);
        d.setMaterialPadrao(padrao);
        return d;
    }

    private static Method metodo(String nome) throws Exception {
        Method m = Exame.class.getDeclaredMethod(nome);
        m.setAccessible(true);
        return m;
    }
}
