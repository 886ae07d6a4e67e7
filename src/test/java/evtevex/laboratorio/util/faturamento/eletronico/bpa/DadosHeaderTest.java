/*
 * Builds two individualized BPA lines from one header, one for a patient without an address
 * complement and one with it. It checks the fixed-width text that DadosHeader.gerarLinhasExames
 * produces for them.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Linhas do arquivo BPA (faturamento eletrônico do convênio SUS): o registro individualizado "03" sai com a largura
 * fixa dos campos também quando o paciente não tem complemento do endereço.
 */
class DadosHeaderTest {

    @Test
    void linhaIndividualizadaSemComplementoTemALarguraDaQueTem() {
        DadosHeader header = new DadosHeader();
        header.setCnesRealizante("1234567");
        header.setAnoProducao(2026);
        header.setMesProducao(12);
        header.setCnsProfissional("702002887429583");
        ArrayList<DadosLinha> linhas = new ArrayList<DadosLinha>();
        // The null complement comes first and gets requisition 1, and APTO 12 gets requisition 2,
        // so registros[0] is the line without a complement.
        for (String complemento : new String[] { null, "APTO 12" }) {
            DadosLinha linha = new DadosLinha();
            linha.setTipo(TipoBPA.INDIVIDUALIZADO);
            linha.setFilial(1);
            linha.setRequisicao(complemento == null ? 1 : 2);
            linha.setCodigoProcedimento(202010473L);
            linha.setCodigoCBO("221205");
            linha.setQuantidade(1);
            linha.setIdade(46);
            linha.setSexoPaciente("F");
            linha.setNomePaciente("MARIA APARECIDA SOUZA");
            linha.setEnderecoPaciente("RUA XV DE NOVEMBRO");
            linha.setComplementoPaciente(complemento);
            // GregorianCalendar months count from 0, so 11 is December, matching production month
            // 12 on the header.
            linha.setDataAtendimento(new GregorianCalendar(2026, 11, 3).getTime());
            linhas.add(linha);
        }

        String[] registros = header.gerarLinhasExames(linhas).split("\n");

        assertEquals(2, registros.length);
        // Each line starts with record type 03, followed by the CNES 1234567 and the year 2026
        // from the header.
        assertTrue(registros[0].startsWith("03123456720261"), registros[0]);
        assertEquals(registros[1].length(), registros[0].length());
        // The address fills 30 columns (18 letters plus 12 spaces) and the complement fills 10 (7
        // plus 3 for APTO 12). A null complement must still yield 10 spaces before SN/00.
        assertTrue(registros[0].contains("RUA XV DE NOVEMBRO            " + "          " + "SN/00"), registros[0]);
        assertTrue(registros[1].contains("RUA XV DE NOVEMBRO            APTO 12   SN/00"), registros[1]);
    }
}
