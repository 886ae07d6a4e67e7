/*
 * Checks how the tx2 groups of the NFS-e integration write "Campo=valor" lines. Values are set on
 * each group's fields with setValor. escreveGrupo then writes one line per field, ending in "\n",
 * for only the fields that belong to the chosen Padrao. Validation follows the value's type. When
 * a whole group is written, a rejected field is left out and added to the group's error list. When
 * a single field is written with escreveCampo, a rejected value throws
 * IntegracaoTecnospeedException naming that field. The last test reaches a private method by
 * reflection.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.model.bean.financeiro.NotaFiscalBean;

import java.lang.reflect.Method;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Grupos do arquivo tx2 da NFS-e (Tecnospeed): linhas "Campo=valor" por padrao da prefeitura.
 */
class IntegracaoTecnospeedTest {

    /**
     * The groups are inner classes, so each one is created through this instance with
     * integracao.new.
     */
    private final IntegracaoTecnospeed integracao = new IntegracaoTecnospeed();

    @Test
    void escreveLoteRpsSoComOsCamposDoPadrao() {
        // GregorianCalendar counts months from 0. The time part set here does not show in
        // DataInicio and DataFim, which are written as yyyy-MM-dd.
        Date hoje = new GregorianCalendar(2024, 0, 10, 14, 5).getTime();
        IntegracaoTecnospeed.GrupoDadosLoteRPS grupo = integracao.new GrupoDadosLoteRPS();
        grupo.numeroLote.setValor(15, null, null, null);
        grupo.cpfCnpjRemetente.setValor("11222333000181", null, null, null, true);
        grupo.razaoSocialRemetente.setValor("LABORATORIO X", null, null, null, true);
        grupo.codigoCidadeRemetente.setValor("4314407", null, null, null, true);
        grupo.quantidadeRps.setValor(1, null, null, null);
        grupo.transacao.setValor("true", null, null, null);
        grupo.dataInicio.setValor(hoje, null, null, null);
        grupo.dataFim.setValor(hoje, null, null, null);
        // versao gets null and, as the expected output shows, is left out without adding an error.
        grupo.versao.setValor(null, null, null, null);
        grupo.metodoEnvio.setValor("WS", null, null, null);
        // Decimal values are written with a point and two places: 1234.5 becomes 1234.50 and 0d
        // becomes 0.00.
        grupo.valorTotalServicos.setValor(1234.5, null, null, null, true);
        grupo.valorTotalDeducoes.setValor(0d, null, null, null, true);
        grupo.valorTotalBaseCalculo.setValor(1234.5, null, null, null, true);

        // Under TECNOSPEED, MetodoEnvio and Versao are absent from the output, while every other
        // field set above is present.
        assertEquals("NumeroLote=15\nCpfCnpjRemetente=11222333000181\nRazaoSocialRemetente=LABORATORIO X\n"
            + "CodigoCidadeRemetente=4314407\nQuantidadeRps=1\nTransacao=true\nDataInicio=2024-01-10\nDataFim=2024-01-10\n"
            + "ValorTotalServicos=1234.50\nValorTotalDeducoes=0.00\nValorTotalBaseCalculo=1234.50\n",
            grupo.escreveGrupo(Padrao.TECNOSPEED));
        // DSF leva o metodo de envio e nao leva a base de calculo; ABRASF so os campos dele
        String dsf = grupo.escreveGrupo(Padrao.DSF);
        assertTrue(dsf.contains("MetodoEnvio=WS\n") && !dsf.contains("ValorTotalBaseCalculo"));
        // ABRASF keeps only four of the fields. The city code, transaction flag, dates and totals
        // are all dropped.
        assertEquals("NumeroLote=15\nCpfCnpjRemetente=11222333000181\nRazaoSocialRemetente=LABORATORIO X\nQuantidadeRps=1\n",
            grupo.escreveGrupo(Padrao.ABRASF));
        // Leaving out fields that a pattern does not use adds no errors.
        assertTrue(grupo.getListaErros().isEmpty());
    }

    @Test
    void campoObrigatorioVazioViraErroEOsOutrosSaem() {
        IntegracaoTecnospeed.GrupoCabecalhoEnvioRps grupo = integracao.new GrupoCabecalhoEnvioRps();
        grupo.nomeCidade.setValor("", null, null, null);
        grupo.formato.setValor("tx2", null, null, null);
        grupo.padrao.setValor("TecnoNFSe", null, null, null);

        // nomeCidade, set to an empty string, is missing from the output, while formato and padrao
        // are still written.
        assertEquals("formato=tx2\npadrao=TecnoNFSe\n", grupo.escreveGrupo(Padrao.TECNOSPEED));
        assertEquals(1, grupo.getListaErros().size());
        // The error holds the field object itself, so assertSame identifies which field failed.
        assertSame(grupo.nomeCidade, grupo.getListaErros().get(0).getCampoTecnospeed());
    }

    @Test
    void documentoCepEDatasValidadosPeloTipo() throws Exception {
        IntegracaoTecnospeed.GrupoTomadorServico grupo = integracao.new GrupoTomadorServico();
        // CPF/CNPJ sem tipo: aceito se for CPF ou CNPJ valido
        grupo.cpfCnpjTomador.setValor("52998224725", null, null, null, true);
        // escreveCampo returns the line without the trailing newline that escreveGrupo adds.
        assertEquals("CpfCnpjTomador=52998224725", grupo.cpfCnpjTomador.escreveCampo(Padrao.TECNOSPEED));
        // Changing only the last check digit of the valid CPF makes the document invalid.
        grupo.cpfCnpjTomador.setValor("52998224726", null, null, null, true);
        assertErro(grupo.cpfCnpjTomador);
        // CEP obrigatorio: so numeros, no minimo 8, zero a esquerda mantido
        grupo.cepTomador.setValor("01310100", null, null, null);
        assertEquals("CepTomador=01310100", grupo.cepTomador.escreveCampo(Padrao.TECNOSPEED));
        // Seven digits is below the minimum of eight. A CEP that has lost its leading zero is
        // rejected, not padded.
        grupo.cepTomador.setValor("9601000", null, null, null);
        assertErro(grupo.cepTomador);
        grupo.cepTomador.setValor("CEP", null, null, null);
        assertErro(grupo.cepTomador);
        grupo.cepTomador.setValor(null, null, null, null);
        assertErro(grupo.cepTomador);

        IntegracaoTecnospeed.GrupoDataEmissaoRPS emissao = integracao.new GrupoDataEmissaoRPS();
        emissao.dataEmissao.setValor(new GregorianCalendar(2024, 0, 10, 14, 5, 9).getTime(), null, null, null);
        // Under ABRASF, DataEmissao also carries the time, in the form yyyy-MM-ddTHH:mm:ss.
        assertEquals("DataEmissao=2024-01-10T14:05:09\n", emissao.escreveGrupo(Padrao.ABRASF));
        // Data em texto e valor monetario em texto sao recusados
        emissao.dataEmissao.setValor("10/01/2024", null, null, null);
        // A date given as a String is refused. The group writes nothing, and the error goes to the
        // list instead of being thrown.
        assertEquals("", emissao.escreveGrupo(Padrao.ABRASF));
        assertEquals(1, emissao.getListaErros().size());
        IntegracaoTecnospeed.GrupoDadosLoteRPS lote = integracao.new GrupoDadosLoteRPS();
        // A monetary field given as a String with a comma decimal is refused the same way.
        lote.valorTotalServicos.setValor("1234,50", null, null, null);
        assertErro(lote.valorTotalServicos);
    }

    @Test
    void consultaDeNotaAindaSemNumeroNaoQuebra() throws Exception {
        // nota ainda em processamento: numero da NFS-e, protocolo, lote e RPS vem vazios
        Method processa = IntegracaoTecnospeed.class.getDeclaredMethod("processaRetornoConsulta", NotaFiscalBean.class, String.class);
        // processaRetornoConsulta is private, hence setAccessible. The reply ",PROCESSANDO,,,,"
        // leaves the note number, protocol, batch and RPS empty, and the call must return false
        // rather than throw.
        processa.setAccessible(true);
        assertFalse((Boolean) processa.invoke(integracao, new NotaFiscalBean(), ",PROCESSANDO,,,,"));
    }

    /**
     * Writing a rejected field must throw IntegracaoTecnospeedException, and its getCampo must be
     * that same field object.
     */
    private static void assertErro(Campo campo) {
        IntegracaoTecnospeedException e = assertThrows(IntegracaoTecnospeedException.class,
            () -> campo.escreveCampo(Padrao.TECNOSPEED));
        assertSame(campo, e.getCampo());
    }
}
