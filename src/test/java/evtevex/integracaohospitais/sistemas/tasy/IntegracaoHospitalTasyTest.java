package evtevex.integracaohospitais.sistemas.tasy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integração com o hospital Tasy por webservice (o substituto HospitalTasy nesta máquina): a estação configurada
 * (ipws/portaws, usuário e senha do Tasy) pede os exames pendentes e os suspensos a cada ciclo; com a senha errada o
 * motivo do hospital vem nos erros.
 */
class IntegracaoHospitalTasyTest {

    private static final String CONFIGURACAO = "<IntegracaoHospital><viaBanco>false</viaBanco><filial>1</filial><estacao>1001</estacao>"
        + "<usuariojalis>ANA</usuariojalis><coleta>H</coleta><destino>L</destino><ipws>127.0.0.1</ipws><portaws>8193</portaws>"
        + "<usuariotasy>lab</usuariotasy><senhatasy>%s</senhatasy><usuariobanco>tasy</usuariobanco><crmmed>12345</crmmed><ufmed>SP</ufmed>"
        + "<consmed>CRM</consmed><codEstab>1</codEstab></IntegracaoHospital>";

    @Test
    void cicloConsultaOWebserviceDoHospital(@TempDir Path pasta) throws Exception {
        BancoLocal.conectar();
        Path pendentes = pasta.resolve("pendentes.xml");
        Files.write(pendentes, "<EXAMES></EXAMES>".getBytes(StandardCharsets.UTF_8));
        substitutos.HospitalTasy.main(new String[] { "8193", "lab", "segredo", pendentes.toString() });

        IntegracaoHospital tasy = FabricaHospitalTasy.novaIntegracao(String.format(CONFIGURACAO, "segredo"));
        assertEquals(0, tasy.integrarHospital().getQuantidadeErros());
        DadosErrosIntegracaoHospital erros = FabricaHospitalTasy.novaIntegracao(String.format(CONFIGURACAO, "errada")).integrarHospital();
        assertTrue(erros.errosHospital.get(0).getCause().getMessage().contains("Usuário ou senha inválidos para obterListaExamesPendentesEstab"));
    }
}
