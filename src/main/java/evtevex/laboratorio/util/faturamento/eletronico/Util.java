/*
 * Provides two static helpers for electronic billing setup. The first checks that the convênio XML
 * holds a non-empty 'faturamentoEletronico' value. The second fills a caller-supplied map that
 * turns dotted codes such as "2232.08" into six-digit codes such as "223208": it writes a base
 * table first, then overrides chosen by the TISS version. Neither helper keeps state, so they can
 * be called in any order.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.HashMap;

public class Util {

    /**
     * Verifica se existe a tag 'faturamentoEletronico' no XML do convenio.
     */
    public static boolean validaConfiguracaoConvenio( String xml ) {
        // não é possível configurar o faturamento eletrônico, sair sem fazer nada
        if ( Funcoes.textoVazio( xml ) )
            return false;

        // StringUtil.getValor takes the content of the named tag from the raw XML text. The method
        // returns true only when both the XML and that content pass Funcoes.textoVazio as
        // non-empty; any other outcome returns false before reaching the final line.
        String faturamentoEletronico = StringUtil.getValor( xml, "faturamentoEletronico" );

        // não existe tag com a configuração do faturamento eletrônico no xml do convênio
        if ( Funcoes.textoVazio( faturamentoEletronico ) )
            return false;

        return true;
    }

    /**
     * Writes into the caller's map without clearing it, so entries the caller already put there
     * stay unless a key below replaces them. A null map fails on the first put. A null versaoTiss
     * skips both version guards and leaves only the base table.
     */
    public static void atualizaCodigoCbo( HashMap<String, String> lista, VersaoTiss versaoTiss ) {
        // Base table, written for every version. HashMap.put replaces an existing value, so a key
        // that appears twice keeps the later value: "2231.24" is put as "225320" and then as
        // "225330", and ends as "225330".
        lista.put( "2011.15", "201115" );
        lista.put( "2231.18", "225140" );
        lista.put( "2231.38", "225255" );
        lista.put( "2232.08", "223208" );
        lista.put( "2030.15", "203015" );
        lista.put( "2231.20", "225310" );
        lista.put( "2231.39", "225109" );
        lista.put( "2232.12", "223212" );
        lista.put( "2231.21", "225145" );
        lista.put( "2231.40", "225260" );
        lista.put( "2232.16", "223216" );
        lista.put( "2238.10", "223810" );
        lista.put( "2211.05", "221105" );
        lista.put( "2231.22", "225150" );
        lista.put( "2232.20", "223220" );
        lista.put( "2251.30", "225130" );
        lista.put( "2231.01", "225105" );
        lista.put( "2231.23", "225315" );
        lista.put( "2231.42", "225112" );
        lista.put( "2232.24", "223224" );
        lista.put( "2231.02", "225110" );
        lista.put( "2231.24", "225320" );
        lista.put( "2231.43", "225118" );
        lista.put( "2232.28", "223228" );
        lista.put( "2231.03", "225148" );
        lista.put( "2231.24", "225330" );
        lista.put( "2231.44", "225265" );
        lista.put( "2232.32", "223232" );
        lista.put( "2231.04", "225205" );
        lista.put( "2231.25", "225155" );
        lista.put( "2231.45", "225121" );
        lista.put( "2232.36", "223236" );
        lista.put( "2231.05", "225115" );
        lista.put( "2231.26", "225160" );
        lista.put( "2231.46", "225270" );
        lista.put( "2232.40", "223240" );
        lista.put( "2231.06", "225120" );
        lista.put( "2231.27", "225245" );
        lista.put( "2236.15", "223910" );
        lista.put( "2232.44", "223244" );
        lista.put( "2231.07", "225210" );
        lista.put( "2231.28", "225165" );
        lista.put( "2231.47", "225275" );
        lista.put( "2232.48", "223248" );
        lista.put( "2231.08", "225215" );
        lista.put( "2231.29", "225170" );
        lista.put( "2231.48", "225325" );
        lista.put( "2232.52", "223252" );
        lista.put( "2231.09", "225220" );
        lista.put( "2231.30", "225175" );
        lista.put( "2231.49", "225124" );
        lista.put( "2232.56", "223256" );
        lista.put( "2231.10", "225225" );
        lista.put( "2231.31", "225180" );
        lista.put( "2231.51", "225127" );
        lista.put( "2232.60", "223260" );
        lista.put( "2231.11", "225230" );
        lista.put( "2231.32", "225250" );
        lista.put( "2231.52", "225280" );
        lista.put( "2232.64", "223264" );
        lista.put( "2231.12", "225235" );
        lista.put( "2231.53", "225133" );
        lista.put( "2232.68", "223268" );
        lista.put( "2394.25", "239425" );
        lista.put( "2231.13", "225240" );
        lista.put( "2231.34", "225190" );
        lista.put( "2231.55", "225136" );
        lista.put( "2232.72", "223272" );
        lista.put( "2231.14", "225305" );
        lista.put( "2231.35", "225195" );
        lista.put( "2231.56", "225139" );
        lista.put( "2235.05", "223505" );
        lista.put( "2231.15", "225125" );
        lista.put( "2231.36", "225103" );
        lista.put( "2231.57", "225285" );
        lista.put( "2236.05", "223605" );
        lista.put( "2231.17", "225135" );
        lista.put( "2231.37", "225106" );
        lista.put( "2232.04", "223204" );
        lista.put( "2515.10", "251510" );
        lista.put( "2236.25", "223625" );
        lista.put( "2234.35", "223435" );
        lista.put( "2235.60", "223560" );
        lista.put( "2238.40", "223840" );
        lista.put( "2236.30", "223630" );
        lista.put( "2234.30", "223430" );
        lista.put( "2235.30", "223530" );
        lista.put( "2238.20", "223820" );
        lista.put( "2236.35", "223635" );
        lista.put( "2234.15", "223415" );
        lista.put( "2235.70", "223570" );
        lista.put( "2238.15", "223815" );
        lista.put( "2236.40", "223640" );
        lista.put( "2234.20", "223420" );
        lista.put( "2237.05", "223705" );
        lista.put( "2251.54", "225154" );
        lista.put( "2236.45", "223645" );
        lista.put( "2234.40", "223440" );
        lista.put( "2238.45", "223845" );
        lista.put( "2515.45", "251545" );
        lista.put( "2236.50", "223650" );
        lista.put( "2234.45", "223445" );
        lista.put( "2238.30", "223830" );
        lista.put( "2515.50", "251550" );
        lista.put( "2236.55", "223655" );
        lista.put( "2234.25", "223425" );
        lista.put( "2238.25", "223825" );
        lista.put( "2516.05", "251605" );
        lista.put( "2236.60", "223660" );
        lista.put( "2235.65", "223565" );
        lista.put( "2238.35", "223835" );
        lista.put( "3222.05", "322205" );
        lista.put( "2236.20", "223905" );
        lista.put( "2237.10", "223710" );
        lista.put( "3222.05", "322205" );
        lista.put( "3222.20", "322220" );
        lista.put( "3222.30", "322230" );
        lista.put( "3222.30", "322230" );
        lista.put( "5162.10", "516210" );

        // códigos atualizados de acordo com a versão
        if ( versaoTiss != null ) {
            // TISS versão 4.00.00
            if ( versaoTiss.equals( VersaoTiss.V_4_00_00 ) ) {
                // These puts run after the base table, so they override it. For V_4_00_00,
                // "2211.05" first gets "221105" and then ends as "221205". "2253.35" is not in the
                // base table and is only added here.
                lista.put( "2211.05", "221205" );
                lista.put( "2253.35", "225335" );
            }

            // TISS versão 4.00.01
            if ( versaoTiss.equals( VersaoTiss.V_4_00_01 ) ) {
                // For V_4_00_01, "2211.05" and "2515.10" replace their base-table values, and the
                // other four keys are not in the base table, so they are added.
                lista.put( "2211.05", "221205" );
                lista.put( "2253.20", "225355" );
                lista.put( "2515.10", "251555" );
                lista.put( "5161.35", "322120" );
                lista.put( "3221.15", "322125" );
                lista.put( "2253.35", "225335" );
            }
        }

        // TISS versão 4.01.00
        if ( versaoTiss != null ) {
            // Writes the same six entries as the V_4_00_01 block, inside its own null guard. A
            // version other than these three keeps only the base table.
            if ( versaoTiss.equals( VersaoTiss.V_4_01_00 ) ) {
                lista.put( "2211.05", "221205" );
                lista.put( "2253.20", "225355" );
                lista.put( "2515.10", "251555" );
                lista.put( "5161.35", "322120" );
                lista.put( "3221.15", "322125" );
                lista.put( "2253.35", "225335" );
            }
        }
    }
}
