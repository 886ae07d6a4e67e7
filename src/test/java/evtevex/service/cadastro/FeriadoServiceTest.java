/*
 * Drives FeriadoService through insert, getBean, update, delete and getFeriado on branch 1. One
 * connection is opened before all tests, and desfazer runs only after all of them, so rows persist
 * from one test to the next; each test uses its own dates, so they do not collide. The feriado
 * helper builds a bean from a dd/MM/yyyy string, while carrega looks a holiday up by a key map of
 * branch and a yyyy-MM-dd day.
 */
package evtevex.service.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cadastro de feriados pelo ORM (AbstractThreadDao), na filial 1 do banco local.
 */
class FeriadoServiceTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * service object.
     */
    private final FeriadoService service = new FeriadoService();

    @BeforeAll
    static void conecta() {
        BancoLocal.conectar();
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void gravaCarregaAlteraEApagaFeriado() throws Exception {
        // The branch goes to the service as the string "1", matching the FilialVO code 1 set by
        // the feriado helper.
        service.insert(feriado("25/12/2024", "Natal", true, false), null, "1", null);

        FeriadoBean lido = carrega("2024-12-25");
        assertEquals("Natal", lido.getMotivo());
        assertTrue(lido.isFixo());
        assertFalse(lido.getPermitirAgendamento());
        assertEquals(1, lido.getFilial().getCodigo());

        lido.setMotivo("Natal de Jesus");
        // The update uses the bean just read, so its keys point at the stored row.
        service.update(lido, null, "1", null);
        assertEquals("Natal de Jesus", carrega("2024-12-25").getMotivo());

        service.delete(lido, null, "1", null);
        // After delete, a lookup by the same keys returns null.
        assertNull(carrega("2024-12-25"));
    }

    @Test
    void alteracaoGravaSoOsCamposAlterados() throws Exception {
        service.insert(feriado("07/09/2024", "Independência", false, false), null, "1", null);
        // Duas telas com o mesmo feriado, cada uma muda um campo: a segunda não desfaz a primeira
        FeriadoBean tela1 = carrega("2024-09-07");
        // Both beans are read before either update, so tela2 still holds the old reason when it is
        // saved.
        FeriadoBean tela2 = carrega("2024-09-07");
        tela1.setMotivo("Independência do Brasil");
        tela2.setPermitirAgendamento(true);
        service.update(tela1, null, "1", null);
        // If update wrote every field, this save would bring back the original reason; the
        // assertions below expect both changes to be kept.
        service.update(tela2, null, "1", null);

        FeriadoBean gravado = carrega("2024-09-07");
        assertEquals("Independência do Brasil", gravado.getMotivo());
        assertTrue(gravado.getPermitirAgendamento());
        // fixo was false at insert, and neither screen touched it.
        assertFalse(gravado.isFixo());
    }

    @Test
    void feriadoFixoValeTodoAnoEOMovelSoNoSeuAno() throws Exception {
        service.insert(feriado("01/05/2000", "Dia do Trabalho", true, false), null, "1", null);
        service.insert(feriado("12/02/2024", "Carnaval", false, true), null, "1", null);

        // The fixed holiday was stored for 2000 but still matches 1 May 2025, by day and month.
        assertEquals("Dia do Trabalho", ((FeriadoBean) service.getFeriado("1", data("01/05/2025"))).getMotivo());
        assertEquals("Carnaval", ((FeriadoBean) service.getFeriado("1", data("12/02/2024"))).getMotivo());
        // The movable holiday matches only in 2024.
        assertNull(service.getFeriado("1", data("12/02/2025")));
        // Branch 2 and a null branch both find nothing for a date that branch 1 has.
        assertNull(service.getFeriado("2", data("01/05/2025")));
        assertNull(service.getFeriado(null, data("01/05/2025")));
    }

    /**
     * Every holiday built here belongs to branch 1.
     */
    private static FeriadoBean feriado(String dia, String motivo, boolean fixo, boolean permitirAgendamento) throws Exception {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        FeriadoBean feriado = new FeriadoBean();
        feriado.setFilial(filial);
        feriado.setDia(data(dia));
        feriado.setMotivo(motivo);
        feriado.setFixo(fixo);
        feriado.setPermitirAgendamento(permitirAgendamento);
        return feriado;
    }

    // Pela chave, como o DAO de várias chaves busca
    private FeriadoBean carrega(String dia) throws Exception {
        // fer_dia is passed as a yyyy-MM-dd string, not as a Date.
        Map<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", 1);
        chaves.put("fer_dia", dia);
        return (FeriadoBean) service.getBean(chaves);
    }

    private static Date data(String dia) throws Exception {
        // Parsed at midnight in the default time zone; the pattern is day, month, year.
        return new SimpleDateFormat("dd/MM/yyyy").parse(dia);
    }
}
