/*
 * Checks SinconectaComunicacao against a local HTTP server started from
 * substitutos.HospitalSinconecta with a port, a login, a password and a JSON file of
 * prescriptions. The file holds one prescription dated today and one dated ten days ago.
 * consultarPrescricoes must return only today's. registrarLaudo must then accept a report for an
 * exam the prescription lists and refuse the same report for an exam it lacks.
 */
package evtevex.integracaohospitais.util.sinconecta.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.integracaohospitais.util.sinconecta.dto.IntegracaoSinconectaDto;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integração com o hospital Sinconecta (o substituto HospitalSinconecta nesta máquina): a consulta traz as prescrições
 * dos últimos três dias e o laudo do exame prescrito é registrado; o de um exame que a prescrição não tem, não.
 */
class SinconectaComunicacaoTest {

    @Test
    void prescricoesConsultadasELaudoRegistrado(@TempDir Path pasta) throws Exception {
        // Both dates are computed from the current day, so today's prescription falls inside the
        // three-day window and the one ten days back falls outside it whenever the test runs.
        String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        String antiga = LocalDate.now().minusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        Path arquivo = pasta.resolve("prescricoes.json");
        Files.write(arquivo, ("[{\"nr_prescricao\": 7001, \"dt_prescricao\": \"" + hoje + "\", \"exames\": [{\"nr_exame\": 1, \"ds_exame\": \"GLICOSE\"}]},"
            + " {\"nr_prescricao\": 7000, \"dt_prescricao\": \"" + antiga + "\", \"exames\": []}]").getBytes(StandardCharsets.UTF_8));
        // The server is started on port 8192 before the DTO points the consultation and results
        // links at that port.
        substitutos.HospitalSinconecta.main(new String[] { "8192", "lab", "segredo", arquivo.toString() });
        SinconectaComunicacao comunicacao = new SinconectaComunicacao();
        comunicacao.setIntegracaoDto(new IntegracaoSinconectaDto.Builder().linkConsulta("http://127.0.0.1:8192/prescricoes")
            .linkEnvioResultados("http://127.0.0.1:8192/laudos").login("lab").senha("segredo").build());

        JSONArray prescricoes = comunicacao.consultarPrescricoes();
        assertEquals(1, prescricoes.length());
        assertEquals(7001, prescricoes.getJSONObject(0).getInt("nr_prescricao"));
        LaudoSinconecta laudo = new LaudoSinconecta("%PDF-1.4".getBytes(StandardCharsets.UTF_8), hoje + "T10:00", "700101", 1, "L", "BASE64");
        laudo.setNumeroPrescricao("7001");
        laudo.setNumeroExame("1");
        assertTrue(comunicacao.registrarLaudo("lab", "segredo", laudo));
        // Prescription 7001 lists only nr_exame 1, so switching the same report to exam 2 makes
        // registrarLaudo return false.
        laudo.setNumeroExame("2");
        assertFalse(comunicacao.registrarLaudo("lab", "segredo", laudo));
    }
}
