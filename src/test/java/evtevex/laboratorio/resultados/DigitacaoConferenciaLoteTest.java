/*
 * Seeds a requisition with two exams, only one of which has a default sector, then drives the
 * batch-entry screen's private search by reflection and checks its grid. The screen is built and
 * its date fields are cleared. Then getSqlBusca, preparaBusca and preencheValores are called in
 * that order, each feeding the next: SQL text, then a prepared statement, then the result set that
 * fills modeloExame. The static default branch is set to "1" for the test and is put back,
 * together with a call to BancoLocal.desfazer, after each test.
 */
package evtevex.laboratorio.resultados;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Digitação em lote: a requisição 9301 tem a glicose, com setor padrão, e a ureia, sem setor padrão; a busca lista
 * a requisição com os dois exames.
 */
class DigitacaoConferenciaLoteTest {

    /**
     * Read when the instance is created, which JUnit Jupiter does once per test by default, so it
     * holds the value from before the test overwrote the static.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void exameSemSetorPadraoNaoDerrubaABusca() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_razao, con_fantasia) values (1, 93, 'PARTICULAR', 'PARTICULAR')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9301, 'PACIENTE DO LOTE')",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9301', 'SP', 'MEDICO DO LOTE')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, 'C93', 'COLETA')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'D93', 'DESTINO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI93', 'GLICOSE'), (1, 'URE93', 'UREIA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_pagina, emc_ordem) values (1, 'GLI93', 93, 1, 1), (1, 'URE93', 93, 1, 2)",
            "insert into setores (fil_codigo, set_codigo) values (1, 93)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'GLI93', 93, true)",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, col_codigo, des_codigo, req_data, req_excluida) "
                + "values (1, 9301, 9301, 93, 'CRM', '9301', 'SP', 'C93', 'D93', current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9301, 'GLI93', 93, false), (1, 9301, 'URE93', 93, false)");
        // Both date fields are emptied after construction, so the SQL is built with blank dates
        // rather than whatever the constructor put in them.
        DigitacaoConferenciaLote tela = new DigitacaoConferenciaLote(0);
        ((TTextField) campo(tela, "textDataInicial")).setText("");
        ((TTextField) campo(tela, "textDataFinal")).setText("");

        // Branch "1" and requisition "9301" go in as text. The ResultSet and statement are closed
        // by try-with-resources only after preencheValores has read the rows into the model.
        String sql = (String) chamar(tela, "getSqlBusca", new Class<?>[] {String.class, String.class}, "1", "9301");
        try (PreparedStatement ps = (PreparedStatement) chamar(tela, "preparaBusca", new Class<?>[] {String.class}, sql);
                ResultSet rs = ps.executeQuery()) {
            chamar(tela, "preencheValores", new Class<?>[] {ResultSet.class}, rs);
        }

        ModeloGridTable modelo = (ModeloGridTable) campo(tela, "modeloExame");
        // One row, even though the requisition has two exams and URE93 has no examesetor row at
        // all. Column 6 holds the requisition code as a string.
        assertEquals(1, modelo.getRowCount());
        assertEquals("9301", modelo.getValueAt(0, 6));
    }

    /**
     * getDeclaredMethod looks only at the runtime class itself, not its superclasses.
     * setAccessible opens private members, and an exception thrown by the target arrives wrapped
     * in InvocationTargetException.
     */
    private static Object chamar(Object alvo, String nome, Class<?>[] tipos, Object... argumentos) throws Exception {
        Method m = alvo.getClass().getDeclaredMethod(nome, tipos);
        m.setAccessible(true);
        return m.invoke(alvo, argumentos);
    }

    /**
     * Same lookup for a field declared on the object's own class; returns the field's current
     * value.
     */
    private static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }
}
