package evtevex.integracaohospitais.sistemas.wareline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integração com o hospital Wareline por arquivos (direntrada/dirsaida da configuração da estação): o pedido do
 * hospital é lido da pasta de entrada; com um exame que o laboratório não tem nada é gravado, o motivo vem nos erros e
 * o arquivo fica na pasta para o próximo ciclo.
 */
class IntegracaoHospitalWarelineTest {

    @Test
    void pedidoComExameDesconhecidoFicaNaPasta(@TempDir Path pasta) throws Exception {
        BancoLocal.conectar();
        // a conexão de integração é uma só no programa: a do Wareline é o banco do laboratório
        ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor(Variaveis.caminhoBanco, "thread", "");
        Variaveis.filialPadrao = "1";
        Path entrada = Files.createDirectory(pasta.resolve("entrada"));
        Files.createDirectory(pasta.resolve("saida"));
        Files.write(entrada.resolve("pedido.xml"), ("<solicitacoes versao=\"20090405\" lis=\"HOSPITAL\" operador=\"ENF\" datahora=\"15/12/2026 08:00:00\">"
            + "<entidade codigo=\"77\"><pacientes><paciente codigo_lis=\"P1\" nome=\"PACIENTE TESTE\" sexo=\"F\" datanasc=\"12/03/1985\"/></pacientes>"
            + "<solicitacao codigo_lis=\"S1\" codigo_paciente=\"P1\" crm=\"1\" data=\"15/12/2026\"><amostra descricao=\"SORO\" material=\"9391\" identificacao=\"A1\">"
            + "<exame codigo=\"XYZ9\" id_lis=\"E1\" dados_adicionais=\"\"/></amostra></solicitacao></entidade></solicitacoes>").getBytes(StandardCharsets.UTF_8));
        IntegracaoHospitalWareline wareline = new IntegracaoHospitalWareline("<IntegracaoHospital><direntrada>" + entrada + "</direntrada><dirsaida>"
            + pasta.resolve("saida") + "</dirsaida><filial>1</filial><convenio>1</convenio><crmmedico>1</crmmedico><conselhomedico>CRM</conselhomedico>"
            + "<ufmedico>SP</ufmedico><usuariojalis>ANA</usuariojalis><estacao>1001</estacao><coleta>H</coleta><destino>L</destino></IntegracaoHospital>");

        DadosErrosIntegracaoHospital erros = wareline.integrarHospital();
        assertEquals(1, erros.errosHospital.size());
        assertTrue(erros.errosHospital.get(0).getMensagemErro().contains("CÓDIGO MATERIAL = 9391"));
        assertTrue(Files.exists(entrada.resolve("pedido.xml")));
    }
}
