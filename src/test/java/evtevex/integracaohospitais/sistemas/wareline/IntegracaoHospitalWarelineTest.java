/*
 * Runs the Wareline file integration against the local database. Each test writes a hospital
 * request XML into a temporary input folder. It then builds IntegracaoHospitalWareline from a
 * station configuration XML that names that folder and an output folder, and calls
 * integrarHospital. The returned DadosErrosIntegracaoHospital, and whether the request file is
 * still in the input folder, give the outcome. Both tests connect BancoLocal and point the
 * integration connection at the same database first, and apaga removes what the second test
 * inserts.
 */
package evtevex.integracaohospitais.sistemas.wareline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integração com o hospital Wareline por arquivos (direntrada/dirsaida da configuração da estação): o pedido do
 * hospital é lido da pasta de entrada; com um exame que o laboratório não tem nada é gravado, o motivo vem nos erros e
 * o arquivo fica na pasta para o próximo ciclo.
 */
class IntegracaoHospitalWarelineTest {

    /**
     * Runs after each test. Every delete is keyed on the codes the second test uses: exam WL1,
     * agreement and price table 93, and patient P93. The deletes go from rows that point at
     * others, such as request exam situations and request exams, to the rows they point at, such
     * as exams, materials and delivery terms.
     */
    @AfterEach
    void apaga() throws Exception {
        // anulaSQL drops whatever the test left open on the main connection before the deletes
        // run, and arquivaSQL afterwards keeps them, so the next test starts without these rows.
        Conexao.anulaSQL();
        BancoLocal.executar("delete from examerequisicaosituacoes where exa_codigo = 'WL1'", "delete from examerequisicao where exa_codigo = 'WL1'",
            "delete from requisicao where con_codigo = 93", "delete from paciente where pac_codigoapoiado = 'P93'", "delete from convenios where con_codigo = 93",
            "delete from detalhetabelapreco where tpe_codigo = 93", "delete from tabelaprecoexames where tpe_codigo = 93", "delete from examematcoleta where exa_codigo = 'WL1'",
            "delete from exames where exa_codigo = 'WL1'", "delete from metodologia where met_codigo = 93", "delete from materialcoleta where mco_codigo = 93",
            "delete from prazoentrega where prz_codigo = 93");
        Conexao.arquivaSQL();
    }

    @Test
    void pedidoComExameDesconhecidoFicaNaPasta(@TempDir Path pasta) throws Exception {
        // Connecting comes first because the next line hands Variaveis.caminhoBanco to the
        // integration connection, so the integration and the assertions work on the same database.
        BancoLocal.conectar();
        // a conexão de integração é uma só no programa: a do Wareline é o banco do laboratório
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor(Variaveis.caminhoBanco, "thread", "");
        Variaveis.filialPadrao = "1";
        Path entrada = Files.createDirectory(pasta.resolve("entrada"));
        // Created because the configuration names it as dirsaida; this test only checks the input
        // folder.
        Files.createDirectory(pasta.resolve("saida"));
        // The amostra names material 9391 and the exame code XYZ9, and this test inserts neither,
        // so nothing in the request matches the laboratory registry.
        Files.write(entrada.resolve("pedido.xml"), ("<solicitacoes versao=\"20090405\" lis=\"HOSPITAL\" operador=\"ENF\" datahora=\"15/12/2026 08:00:00\">"
            + "<entidade codigo=\"77\"><pacientes><paciente codigo_lis=\"P1\" nome=\"PACIENTE TESTE\" sexo=\"F\" datanasc=\"12/03/1985\"/></pacientes>"
            + "<solicitacao codigo_lis=\"S1\" codigo_paciente=\"P1\" crm=\"1\" data=\"15/12/2026\"><amostra descricao=\"SORO\" material=\"9391\" identificacao=\"A1\">"
            + "<exame codigo=\"XYZ9\" id_lis=\"E1\" dados_adicionais=\"\"/></amostra></solicitacao></entidade></solicitacoes>").getBytes(StandardCharsets.UTF_8));
        IntegracaoHospitalWareline wareline = new IntegracaoHospitalWareline("<IntegracaoHospital><direntrada>" + entrada + "</direntrada><dirsaida>"
            + pasta.resolve("saida") + "</dirsaida><filial>1</filial><convenio>1</convenio><crmmedico>1</crmmedico><conselhomedico>CRM</conselhomedico>"
            + "<ufmedico>SP</ufmedico><usuariojalis>ANA</usuariojalis><estacao>1001</estacao><coleta>H</coleta><destino>L</destino></IntegracaoHospital>");

        // Exactly one error is expected. Its text carries the material attribute of the amostra,
        // so the rejection is reported against material 9391.
        DadosErrosIntegracaoHospital erros = wareline.integrarHospital();
        assertEquals(1, erros.errosHospital.size());
        assertTrue(erros.errosHospital.get(0).getMensagemErro().contains("CÓDIGO MATERIAL = 9391"));
        // The request stays in the input folder, so a later cycle reads it again.
        assertTrue(Files.exists(entrada.resolve("pedido.xml")));
    }

    @Test
    void pedidoComAlturaViraRequisicao(@TempDir Path pasta) throws Exception {
        BancoLocal.conectar();
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor(Variaveis.caminhoBanco, "thread", "");
        Variaveis.filialPadrao = "1";
        // Seeds the registry that exam WL1 needs on material 93: the material and the exam, a
        // methodology and a delivery term, the exam-material link that makes 93 the default with
        // both, a price table with a price for WL1, and agreement 93 using that table, which the
        // configuration below names as convenio.
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'WL1', 'GLICOSE', 'A')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 93, 'AUTOMATIZADO')",
            "insert into prazoentrega (fil_codigo, prz_codigo, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado, prz_avisar) "
                + "values (1, 93, 'RRRRRRR', 1, '23:59', '17:00', '12:00', false)",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo, prz_codigo) values (1, 'WL1', 93, true, 93, 93)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm, tpe_tabelaans) values (1, 93, 'TABELA', 1, false, '22')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido, dtp_codamb) values (1, 93, 'WL1', 93, 10, false, '40302040')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_tpcalcfatu, con_cobrexame, con_proibido) "
                + "values (1, 93, 'HOSPITAL', 'HOSPITAL', 93, 1, 'M', 'T', false, false)");
        // Committed before the integration runs so its connection sees the seeded rows.
        Conexao.arquivaSQL();
        Path entrada = Files.createDirectory(pasta.resolve("entrada"));
        Files.createDirectory(pasta.resolve("saida"));
        // a altura do paciente nos dados adicionais do exame (a letra A também era separador)
        Files.write(entrada.resolve("pedido.xml"), ("<solicitacoes versao=\"20090405\" lis=\"HOSPITAL\" operador=\"ENF\" datahora=\"15/12/2026 08:00:00\">"
            + "<entidade codigo=\"77\"><pacientes><paciente codigo_lis=\"P93\" nome=\"PACIENTE WARELINE\" sexo=\"F\" datanasc=\"12/03/1985\"/></pacientes>"
            + "<solicitacao codigo_lis=\"S93\" codigo_paciente=\"P93\" crm=\"1\" data=\"15/12/2026\"><amostra descricao=\"SORO\" material=\"93\" identificacao=\"A93\">"
            + "<exame codigo=\"WL1\" id_lis=\"E93\" dados_adicionais=\"ALTURA=170\"/></amostra></solicitacao></entidade></solicitacoes>").getBytes(StandardCharsets.UTF_8));
        // Only convenio differs from the first test: it is 93, the agreement seeded above.
        IntegracaoHospitalWareline wareline = new IntegracaoHospitalWareline("<IntegracaoHospital><direntrada>" + entrada + "</direntrada><dirsaida>"
            + pasta.resolve("saida") + "</dirsaida><filial>1</filial><convenio>93</convenio><crmmedico>1</crmmedico><conselhomedico>CRM</conselhomedico>"
            + "<ufmedico>SP</ufmedico><usuariojalis>ANA</usuariojalis><estacao>1001</estacao><coleta>H</coleta><destino>L</destino></IntegracaoHospital>");

        // The supplier turns the first error's text into the failure message. It only runs when
        // the assertion fails, which is exactly when the list has an element, so a rejection shows
        // its reason and not just the count.
        DadosErrosIntegracaoHospital erros = wareline.integrarHospital();
        assertEquals(0, erros.errosHospital.size(), () -> erros.errosHospital.get(0).getMensagemErro());
        // Once the request becomes a requisition, its file is gone from the input folder, the
        // opposite of the first test.
        assertFalse(Files.exists(entrada.resolve("pedido.xml")));
        // ALTURA=170 from dados_adicionais ends up in exr_obs of the request exam as 'Altura =
        // 170'; trim removes any padding around the stored text.
        assertEquals("Altura = 170", BancoLocal.valor("select exr_obs from examerequisicao where exa_codigo = 'WL1'").trim());
    }
}
