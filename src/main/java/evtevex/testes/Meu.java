/*
 * Declares a MetalLookAndFeel subclass that only calls the parent constructor.
 */
package evtevex.testes;

import javax.swing.plaf.metal.MetalLookAndFeel;

class Meu extends MetalLookAndFeel
{
    public Meu(){
        super();
    }
    
}
