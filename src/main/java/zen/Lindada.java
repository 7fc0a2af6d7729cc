/*
 * A robot class whose behaviour comes entirely from LindadaBot, adding nothing.
 */
package zen;

import net.quatedex.robocoding.lindada.LindadaBot;

public class Lindada extends LindadaBot {   		
}
