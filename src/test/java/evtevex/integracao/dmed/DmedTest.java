/*
 * Builds Dmed declaration files from seeded rows for the branch, the responsible entity, patients
 * and cash entries. Each test checks the pipe-separated lines of the first generated file. The
 * configuration is an XML string whose root tag carries the branch CNPJ and holds the year,
 * layout, responsible code, retification flag and receipt number. configuracao varies only the
 * flag and the receipt. Tests set Variaveis.filialPadrao to "1" after seeding. The @AfterEach
 * method restores the value saved in filial and then rolls back the rows.
 */
package evtevex.integracao.dmed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Dmed (tela Exportar Dmed): os pagamentos do ano no caixa, por pagador e paciente, viram o arquivo da declaração,
 * com o responsável e o declarante; só os pagamentos do período e não cancelados contam.
 */
class DmedTest {

    /**
     * Read when the test instance is created, before any test sets the branch to "1".
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        // Restored before the rollback so later tests see the branch they started with.
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void pagamentosDoAnoViramOArquivoPorPagador() throws Exception {
        // The branch update supplies the CNPJ, name and CNES of the DECPJ line. Entity 9401 is the
        // responsible person named by codigoResponsavel. Cash entries: 9401 (42, March 2024), 9402
        // (30, May 2024), 9403 (99, cancelled on 2024-05-08) and 9404 (15, January 2025).
        BancoLocal.executar("update filiais_postocoleta set fil_razaosocial = 'LABORATORIO TESTE', fil_cnpj = '11222333000181', fil_cnes = '1234567' where fil_codigo = 1",
            "insert into entidade (fil_codigo, ent_codigo, ent_razaosocial, ent_cpfcnpj, ent_tipo, ent_fone) values (1, 9401, 'ANA RESPONSAVEL', '39053344705', 'U', '(41)3333-4444')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_cpf, pac_cpfpagador, pac_nomepagador, pac_datanasc) "
                + "values (1, 9401, 'MARIA TESTE', '52998224725', '52998224725', 'MARIA TESTE', '1980-05-10')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_excluida) values (1, 9401, 9401, false), (1, 9402, 9401, false)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, lcx_valortotal, lcx_tipo, lcx_datahora, lcx_datacancelado) values "
                + "(1, 9401, 1001, 42, 'C', '2024-03-04 08:00', null), (1, 9402, 1001, 30, 'C', '2024-05-06 09:00', null), "
                + "(1, 9403, 1001, 99, 'C', '2024-05-07 09:00', '2024-05-08'), (1, 9404, 1001, 15, 'C', '2025-01-02 09:00', null)",
            "insert into requisicaolanctocaixa (fil_codigo, req_codigo, lcx_codigo, est_codigo) values (1, 9401, 9401, 1001), (1, 9402, 9402, 1001), (1, 9402, 9403, 1001), (1, 9402, 9404, 1001)");
        // Set after seeding and before the export, which reads branch "1".
        Variaveis.filialPadrao = "1";
        // Same content as configuracao("false", ""): not a retification and an empty receipt
        // number.
        String config = "<declaracaoEletronica11222333000181><protocolo>Dmed</protocolo><anoReferencia>2025</anoReferencia><anoCalendario>2024</anoCalendario>"
            + "<numeroRecibo></numeroRecibo><layout>VR4QLM8</layout><codigoResponsavel>9401</codigoResponsavel><cpfResponsavelLaboratorio>390.533.447-05</cpfResponsavelLaboratorio>"
            + "<retificadora>false</retificadora><situacaoDeclaracao>false</situacaoDeclaracao></declaracaoEletronica11222333000181>";

        // Passed empty; criarArquivo fills it with the entries it counts.
        HashMap<String, String[]> lancamentos = new HashMap<String, String[]>();
        // The period covers all of 2024, so the 2025 entry falls outside it.
        ArrayList<ArquivoDeclaracaoEletronica> arquivos = new Dmed(config).criarArquivo(null, "1", "01/01/2024", "31/12/2024", lancamentos, false);

        assertNotNull(arquivos);
        // Splits on LF or CRLF, so the checks do not depend on the line separator used.
        String[] linhas = arquivos.get(0).getXML().split("\r?\n");
        // Reference year 2025 and calendar year 2024 come from the configuration; N follows
        // retificadora false, and the receipt field is empty.
        assertEquals("Dmed|2025|2024|N||VR QLM |", linhas[0]);
        // The CPF is written without punctuation, and the phone (41)3333-4444 is split into 41 and
        // 33334444; the rest of the line is not checked.
        assertTrue(linhas[1].startsWith("RESPO|39053344705|ANA RESPONSAVEL|41|33334444|"));
        // Declarant: the branch CNPJ, name and CNES, then the responsible CPF from
        // cpfResponsavelLaboratorio with its punctuation removed.
        assertEquals("DECPJ|11222333000181|LABORATORIO TESTE|1||1234567|39053344705|N|||", linhas[2]);
        // 42,00 + 30,00 do ano; o cancelado e o do ano seguinte ficam fora
        assertEquals("RPPSS|52998224725|MARIA TESTE|7200|", linhas[4]);
        // Only 9401 and 9402 are counted: 9403 is cancelled and 9404 is dated 2025.
        assertEquals(2, lancamentos.size());
        Conexao.anulaSQL();
    }

    @Test
    void pagadorDeclaraSoOProprioEOsDependentesNasSuasLinhas() throws Exception {
        // Seeds the branch and the responsible person and sets the branch to "1" before the
        // patients are inserted.
        responsavelEDeclarante();
        // a mãe paga o seu exame e os dos filhos; PEDRO e ANA não têm CPF (ANA só a data de nascimento)
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_cpf, pac_cpfpagador, pac_nomepagador, pac_datanasc) values "
                + "(1, 9401, 'MARIA TESTE', '52998224725', null, null, '1980-05-10'), (1, 9402, 'JOAO TESTE', '11144477735', '52998224725', 'MARIA TESTE', '2010-01-02'), "
                + "(1, 9403, 'PEDRO TESTE', null, '52998224725', 'MARIA TESTE', null), (1, 9404, 'ANA TESTE', null, '52998224725', 'MARIA TESTE', '2015-03-04')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_excluida) values (1, 9401, 9401, false), (1, 9402, 9402, false), (1, 9403, 9403, false), (1, 9404, 9404, false)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, lcx_valortotal, lcx_tipo, lcx_datahora, lcx_datacancelado) values "
                + "(1, 9401, 1001, 42, 'C', '2024-03-04 08:00', null), (1, 9402, 1001, 30, 'C', '2024-05-06 09:00', null), "
                + "(1, 9403, 1001, 20, 'C', '2024-05-06 09:00', null), (1, 9404, 1001, 10, 'C', '2024-05-06 09:00', null)",
            "insert into requisicaolanctocaixa (fil_codigo, req_codigo, lcx_codigo, est_codigo) values (1, 9401, 9401, 1001), (1, 9402, 9402, 1001), (1, 9403, 9403, 1001), (1, 9404, 9404, 1001)");

        // Not a retification, with an empty receipt; a fresh map is passed and not checked.
        ArrayList<ArquivoDeclaracaoEletronica> arquivos = new Dmed(configuracao("false", "")).criarArquivo(null, "1", "01/01/2024", "31/12/2024", new HashMap<String, String[]>(), false);

        assertNotNull(arquivos);
        String[] linhas = arquivos.get(0).getXML().split("\r?\n");
        // 42,00 da própria mãe; os 30,00 do JOAO só na linha dele
        assertEquals("RPPSS|52998224725|MARIA TESTE|4200|", linhas[4]);
        // JOAO has his own CPF, so his 30.00 gets a dependent line with his CPF, birth date
        // 20100102, name and 3000.
        assertEquals("BRPPSS|11144477735|20100102|JOAO TESTE|3000|", linhas[5]);
        // The file ends right after JOAO, so PEDRO (20.00) and ANA (10.00), both without CPF,
        // produce no lines.
        assertEquals("FIMDmed|", linhas[6]);
        Conexao.anulaSQL();
    }

    @Test
    void retificadoraLevaONumeroDoRecibo() throws Exception {
        // No patients are seeded; only the header is checked.
        responsavelEDeclarante();

        // Turns retification on and supplies a 12-digit receipt number.
        ArrayList<ArquivoDeclaracaoEletronica> arquivos = new Dmed(configuracao("true", "123456789012")).criarArquivo(null, "1", "01/01/2024", "31/12/2024", new HashMap<String, String[]>(), false);

        assertNotNull(arquivos);
        // S follows retificadora true, and the receipt number sits in the field that was empty in
        // the non-retification header.
        assertEquals("Dmed|2025|2024|S|123456789012|VR QLM |", arquivos.get(0).getXML().split("\r?\n")[0]);
        Conexao.anulaSQL();
    }

    private void responsavelEDeclarante() throws Exception {
        // The update gives the branch the CNPJ that also appears in the configuration's root tag.
        BancoLocal.executar("update filiais_postocoleta set fil_razaosocial = 'LABORATORIO TESTE', fil_cnpj = '11222333000181', fil_cnes = '1234567' where fil_codigo = 1",
            "insert into entidade (fil_codigo, ent_codigo, ent_razaosocial, ent_cpfcnpj, ent_tipo, ent_fone) values (1, 9401, 'ANA RESPONSAVEL', '39053344705', 'U', '(41)3333-4444')");
        // Set after seeding so the export reads branch "1".
        Variaveis.filialPadrao = "1";
    }

    private static String configuracao(String retificadora, String numeroRecibo) {
        // anoReferencia 2025 and anoCalendario 2024 are the two years in the header.
        // cpfResponsavelLaboratorio is given punctuated, and the output drops the punctuation.
        return "<declaracaoEletronica11222333000181><protocolo>Dmed</protocolo><anoReferencia>2025</anoReferencia><anoCalendario>2024</anoCalendario>"
            + "<numeroRecibo>" + numeroRecibo + "</numeroRecibo><layout>VR4QLM8</layout><codigoResponsavel>9401</codigoResponsavel><cpfResponsavelLaboratorio>390.533.447-05</cpfResponsavelLaboratorio>"
            + "<retificadora>" + retificadora + "</retificadora><situacaoDeclaracao>false</situacaoDeclaracao></declaracaoEletronica11222333000181>";
    }
}
