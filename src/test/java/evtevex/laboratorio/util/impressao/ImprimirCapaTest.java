/*
 * Prints a requisition cover through ImprimirCapa.imprimir and checks the text that reaches the
 * printer. A proxy PrintService named CAPA is registered with PrintServiceLookup once for the
 * class. Its print job appends each document's bytes to the static buffer impresso, which the test
 * then searches for the expected code.
 */
package evtevex.laboratorio.util.impressao;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;

import java.lang.reflect.Proxy;
import java.sql.SQLException;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Capa da requisição impressa pela estação (modelo matricial) numa impressora que guarda o texto enviado.
 */
class ImprimirCapaTest {

    /**
     * Shared by the proxy job and the test; it is never cleared, so it holds everything printed
     * since the class was loaded.
     */
    private static final StringBuilder impresso = new StringBuilder();

    @BeforeAll
    static void impressora() {
        // registrada antes que Funcoes liste as impressoras
        DocPrintJob trabalho = (DocPrintJob) Proxy.newProxyInstance(DocPrintJob.class.getClassLoader(), new Class<?>[] { DocPrintJob.class },
            (p, m, a) -> m.getName().equals("print") ? impresso.append(new String((byte[]) ((Doc) a[0]).getPrintData())) == null : null);
        PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(PrintService.class.getClassLoader(), new Class<?>[] { PrintService.class },
            (p, m, a) -> switch (m.getName()) {
                case "getName" -> "CAPA";
                case "createPrintJob" -> trabalho;
                case "equals" -> p == a[0];
                case "hashCode" -> 1;
                default -> null;
            }));
    }

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void codigoDoTuboTemOsDigitosDoTubo() throws Exception {
        // par_digitostubo 2;6;3 sets the code widths for filial, requisition and tube. Layout 83
        // is a 10-line, 40-column cover whose detail prints that code, and convênio 8301 points to
        // it.
        BancoLocal.executar("update parametros set par_digitostubo = '2;6;3'",
            "insert into layout (fil_codigo, lay_codigo, lay_capa, lay_tipocapa) values (1, 83, "
                + "'<cabecalhoRodape><linhas>10</linhas><colunas>40</colunas><detalhe>[20!codigoFilialCodigoRequisicaoCodigoTubo]</detalhe></cabecalhoRodape>', 'D')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao) values (1, 83, 'SORO')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'G83', 'GLICOSE')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'G83', 83, true)",
            "insert into convenios (fil_codigo, con_codigo, con_razao, con_tpcalcch, con_valorch, lay_codigo) values (1, 8301, 'PARTICULAR', 'M', 1, 83)",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, des_codigo, req_data, req_excluida) values (1, 8301, 8301, 'C83', current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 8301, 'G83', 83, false)");
        Variaveis.filialPadrao = "1";
        // Parameters are reloaded after the update so that the new tube digits are in effect for
        // the print.
        assertTrue(ParametrosGerais.carregaParametros());
        ParametrosLocais.setParametro("impressoraCapa", "CAPA");

        // The expected code is 01, then 008301, then three tube digits, 11 characters in all. The
        // assertion message shows the printed text with control characters replaced by |.
        ImprimirCapa.imprimir("1", "8301");

        // filial 2, requisição 6 e tubo 3 dígitos
        assertTrue(impresso.toString().contains("01008301000"), impresso.toString().replaceAll("\\p{Cntrl}", "|"));
    }
}
