/*
 * Seeds exam 'ZZE', external lab 97 and a link row with a 2-day deadline and value 10, then
 * updates that row through ExameLaboratorioExternoDao.atualizar. The call is placed between
 * Conexao.arquivaSQL and Conexao.anulaSQL, and the stored deadline and value are then read back as
 * one string. Cleanup deletes the link row before the exam and the lab, then calls arquivaSQL
 * again.
 */
package evtevex.laboratorio.cadastro.exame.externo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.laboratorio.cadastro.exame.ExameMaterial;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O prazo e o valor do exame no laboratório externo, alterados na configuração dos exames, ficam arquivados.
 */
class ExameLaboratorioExternoDaoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
        // The link row is deleted before the exam and lab rows it refers to.
        BancoLocal.executar("delete from examematcoletalabexterno where fil_codigo = 1 and exa_codigo = 'ZZE'",
            "delete from exames where fil_codigo = 1 and exa_codigo = 'ZZE'", "delete from labexterno where fil_codigo = 1 and lae_codigo = 97");
        Conexao.arquivaSQL();
    }

    @Test
    void atualizarArquivaPrazoEValor() throws Exception {
        // The seeded values, 2 days and 10, differ from the ones passed below, so an unchanged row
        // fails the check.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'ZZE', 'ZZE')",
            "insert into labexterno (fil_codigo, lae_codigo, lae_descricao) values (1, 97, 'ZZE')",
            "insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, ele_diasprazo, ele_valorexame) "
                + "values (1, 'ZZE', 1, 97, 2, 10)");
        Conexao.arquivaSQL();
        // The constructor receives the new deadline 5 and value 12.5 for branch 1, lab 97, exam
        // 'ZZE' and material 1.
        new ExameLaboratorioExternoDao().atualizar(new ExameMaterial(1, 97, "ZZE", 1, "SORO", "ZZE", "ZZE", 5, 12.5, false));
        Conexao.anulaSQL();
        // The database concatenates both columns, so 5 days and value 12.5 come back as "5 12.5".
        assertEquals("5 12.5", BancoLocal.valor("select ele_diasprazo || ' ' || ele_valorexame from examematcoletalabexterno "
            + "where fil_codigo = 1 and exa_codigo = 'ZZE'"));
    }
}
