/*
 * Runs the Salux hospital integration end to end against a local stub web service. It seeds a
 * material, an exam, a methodology, a price table and plan 94, whose configuration points at the
 * stub. It then writes the stub's data file: one patient, one physician and one exam request dated
 * today. A first integrarHospital cycle must turn request 9401 into a lab requisition for that
 * patient, CRM and exam GLX. Once the exam is marked checked and queued, a second cycle must flag
 * the queued report as exported. The after-each hook deletes every row keyed by these codes.
 */
package evtevex.integracaohospitais.sistemas.salux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.salux.service.SaluxService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integração com o hospital Salux (ICadastro e ISADT do convênio, o substituto HospitalSalux nesta máquina): a
 * solicitação do período vira requisição com o paciente, o médico e o exame configurado; o exame conferido volta como
 * laudo e o log fica exportado. A integração arquiva o que grava: tudo é apagado no fim.
 */
class IntegracaoHospitalSaluxTest {

    /**
     * Stored as the plan's con_integracaohospital and also given to the constructor. Both service
     * URLs use port 8196, where the stub is started with the same login and password. idPlano 94
     * matches IdPlanoSaude in the stub's request and the code later passed to setCodigoConvenio.
     */
    private static final String CONFIGURACAO = "<xmlconveniohospital><protocolo>SALUX</protocolo><estacaoIntegradora>1001</estacaoIntegradora>"
        + "<webServiceCadastro>http://127.0.0.1:8196/Cadastro.svc</webServiceCadastro><webServiceSADT>http://127.0.0.1:8196/SADT.svc</webServiceSADT>"
        + "<login>lab</login><convenio></convenio><senha>segredo</senha><convenios><planoSaude><idPlano>94</idPlano></planoSaude></convenios></xmlconveniohospital>";

    @AfterEach
    void apaga() throws Exception {
        // Drops whatever the main connection still holds unarchived, so the deletes below start
        // from a clean transaction even after a failed assertion.
        Conexao.anulaSQL();
        // Order matters: the first two deletes find their rows through subqueries on requisicao,
        // so they must run before the requisition itself is deleted. Child rows (prices,
        // exam/material links) also go before the exams, methodology and material they point to.
        BancoLocal.executar("delete from logexportaintegracaohospital where eih_codigo in (select eih_codigo from exportaintegracaohospital where req_codigo in (select req_codigo from requisicao where req_idsolicitacaosalux = '9401'))",
            "delete from exportaintegracaohospital where req_codigo in (select req_codigo from requisicao where req_idsolicitacaosalux = '9401')",
            "delete from examerequisicao where exa_codigo = 'GLX'", "delete from requisicao where req_idsolicitacaosalux = '9401'",
            "delete from paciente where pac_codigoapoiado = '9402'", "delete from medico where med_crm = '94030'",
            "delete from convenios where con_codigo = 94", "delete from detalhetabelapreco where tpe_codigo = 94", "delete from tabelaprecoexames where tpe_codigo = 94",
            "delete from examematcoleta where exa_codigo = 'GLX'", "delete from exames where exa_codigo = 'GLX'", "delete from metodologia where met_codigo = 94",
            "delete from materialcoleta where mco_codigo = 94");
        // Makes the deletions persist; without it the next anulaSQL would bring the rows back.
        Conexao.arquivaSQL();
    }

    @Test
    void solicitacaoViraRequisicaoELaudoVolta(@TempDir Path pasta) throws Exception {
        // Filial 1 matches the fil_codigo of every seeded row, and station 1001 matches
        // estacaoIntegradora in the configuration.
        Variaveis.filialPadrao = "1";
        Variaveis.codigoEstacao = "1001";
        Variaveis.login = "ANA";
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 94, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'GLX', 'GLICOSE', 'A')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 94, 'AUTOMATIZADO')",
            // o XML do configurador de exames do Salux (ConfiguradorExamesSalux), com as quebras de linha dele
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo, emc_xmlintegrahospital) values (1, 'GLX', 94, true, 94, "
                + "E'<exportarSalux>\\n  <idExame>\\n    9404\\n  </idExame>\\n  <idMaterial>\\n    94\\n  </idMaterial>\\n</exportarSalux>\\n')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm, tpe_tabelaans) values (1, 94, 'TABELA', 1, false, '22')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido, dtp_codamb) values (1, 94, 'GLX', 94, 10, false, '40302040')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_tpcalcfatu, con_cobrexame, con_proibido, con_integracaohospital) "
                + "values (1, 94, 'HOSPITAL', 'HOSPITAL', 94, 1, 'M', 'T', false, false, '" + CONFIGURACAO + "')");
        // Archived before the cycle runs, so the integration sees the seeded rows from its own
        // work.
        Conexao.arquivaSQL();
        Path arquivo = pasta.resolve("salux.xml");
        // The stub's data; ID 9402, CRM 94030 and request 9401 are the keys the after-each hook
        // deletes by. IdProcedimento 9404 and IdMaterialColeta 94 match idExame and idMaterial in
        // the exam's XML, and both dates are today so the request falls in the period the cycle
        // reads.
        Files.write(arquivo, ("<Salux><Paciente><ID>9402</ID><NomeCivil>PACIENTE SALUX</NomeCivil><Sexo>Feminino</Sexo><DtNascimento>1980-05-10T00:00:00</DtNascimento></Paciente>"
            + "<Profissional><ID>9403</ID><Nome>MEDICO SALUX</Nome><Documentos><Documento><Emissor>CRM</Emissor><Numero>94030</Numero><Tipo>ConselhoClasse</Tipo><UF>SP</UF></Documento></Documentos></Profissional>"
            + "<SolicitacaoExame><ID>9401</ID><Data>" + LocalDate.now() + "</Data><IdPaciente>9402</IdPaciente><IdPlanoSaude>94</IdPlanoSaude><IdProfissional>9403</IdProfissional>"
            + "<Exames><SolicitacaoExameItem><DataPrevisao>" + LocalDate.now() + "T18:00:00</DataPrevisao><IdMaterialColeta>94</IdMaterialColeta><IdProcedimento>9404</IdProcedimento>"
            + "<Sequencia>1</Sequencia></SolicitacaoExameItem></Exames></SolicitacaoExame></Salux>").getBytes(StandardCharsets.UTF_8));
        // Starts the stub on port 8196 with the configured login and password, serving the file
        // just written.
        substitutos.HospitalSalux.main(new String[] { "8196", "lab", "segredo", arquivo.toString() });

        IntegracaoHospitalSalux salux = new IntegracaoHospitalSalux(CONFIGURACAO);
        salux.setCodigoConvenio("94");
        // Zero errors on the first cycle; the requisition it creates is then read back after
        // anulaSQL.
        assertEquals(0, salux.integrarHospital().getQuantidadeErros());
        // o que o ciclo não arquivou se perde (a conexão principal é anulada por outras telas)
        Conexao.anulaSQL();
        ResultSet rs = Conexao.getStatement().executeQuery("select r.req_codigo, p.pac_nome, r.med_crm, e.exa_codigo, e.exr_sequencialsalux from requisicao r "
            + "join paciente p on p.fil_codigo = r.fil_codigo and p.pac_codigo = r.pac_codigo join examerequisicao e on e.fil_codigo = r.fil_codigo and e.req_codigo = r.req_codigo "
            + "where r.req_idsolicitacaosalux = '9401'");
        assertTrue(rs.next());
        // Compares patient name, CRM, exam code and Salux sequence in one string, so a mismatch
        // shows all four at once.
        assertEquals("PACIENTE SALUX 94030 GLX 1", rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
        // Kept to queue the report and to find its export row at the end.
        String requisicao = rs.getString(1);

        // o exame conferido entra na fila (o que a conferência chama) e o ciclo seguinte manda o laudo
        BancoLocal.executar("update examerequisicao set exr_situacao = 'C', exr_datadigita = now(), exr_dataassina = now() where exa_codigo = 'GLX'");
        // Archived so the service and the next cycle read the checked exam.
        Conexao.arquivaSQL();
        // Queues operation "L" for request 9401 and exam GLX; the final query looks for that same
        // tipooperacao.
        new SaluxService().insereIntegracaoHospitalResultado("1", "L", requisicao, "GLX", "94", "9401", "1");
        assertEquals(0, salux.integrarHospital().getQuantidadeErros());
        rs = Conexao.getStatement().executeQuery("select eih_exportado from exportaintegracaohospital where req_codigo = " + requisicao + " and eih_tipooperacao = 'L'");
        assertTrue(rs.next());
        // eih_exportado true means the second cycle sent the report and recorded it.
        assertTrue(rs.getBoolean(1));
    }
}
