"""Writes every data file the quiz MIDlet reads into src/main/resources/: the string tables
(lang.dat, lang_uk.dat, multi.dat), the questions (q0..q14.bin, ff.bin), fonts and sprites.
All images are plain solid-colour placeholders and all sounds are one-note placeholder MIDIs."""
import os
import struct
import zlib

LINE_HEIGHT = 15  # must match the device font height

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def png(w, h, colours):
    """An RGB PNG split into len(colours) equal vertical bands, each one flat colour."""
    band = w // len(colours)
    row = b"\0" + b"".join(bytes(c) * band for c in colours)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


def midi(note):
    track = bytes([0, 0x90, note, 100, 0x60, 0x80, note, 0, 0, 0xFF, 0x2F, 0])
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


# ---------------------------------------------------------------- strings
MONEY = [0, 100, 200, 300, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000,
         125000, 250000, 500000, 1000000]
KEY = "%U"
HELP_PLAY = ("Answer 15 questions in a row to win the top prize. Press up or down to move "
             "between the answers and the " + KEY + " to choose one. If you are asked for your "
             "final answer, pick the tick and press the " + KEY + " again. On a long question, "
             "select the question and press the " + KEY + " to read it again.")
HELP_LIFELINES = ("Each lifeline works once per game. Move up past the answers to the three "
                  "icons and press the " + KEY + ". 50:50 removes two wrong answers. Phone a "
                  "friend: press left or right to pick a friend, then the " + KEY + " to call. "
                  "Ask the audience shows how the audience voted; press the " + KEY
                  + " to go back.")
HELP_SCORING = ("A right answer scores 1000 points, a time bonus of up to 800, 100 per level "
                "and 1000 for each unused lifeline. Levels 5 and 10 are safe: a wrong answer "
                "drops you back to the last safe level you passed. To keep what you have, open "
                "the menu and choose Walk away. In the fastest finger round press the " + KEY
                + " on the answers in the right order, quickly, for up to 2000 points. Press the "
                + KEY + " to leave the prize ladder and the " + KEY + " to close messages.")

S = {
    1: "High scores", 2: "Online scores", 3: "Settings", 4: "Help", 5: "About", 6: "Exit",
    7: "Walk away", 14: "How to play", 15: "Lifelines", 16: "Scoring", 17: "Sound",
    20: "Fastest finger", 21: "On", 22: "Off", 23: "Player", 24: "New high score",
    25: "Rank %U with %U points", 26: "Please enter a name.", 27: "Submit score",
    28: "Send your score to the online table?", 30: "Your score has been sent.",
    31: "Online scores need a network connection. Please try again later.",
    35: "Loading...", 36: "Score", 37: "Press any key",
    39: "Final answer?", 40: "Your final answer?", 41: "Lock it in?",
    42: "Hmm, let me think...", 43: "Winnings", 44: "You take home", 45: "Congratulations!",
    46: "No saved game found.", 47: "$",
    80: "1,000", 81: "32,000", 82: "1,000,000",
    90: "Connecting", 91: "Please wait...", 92: "Game over",
    93: "You missed the first question. Have another go!",
    100: "Put in order", 101: "Right order! %U points", 102: "Wrong order",
    103: "Really exit?", 104: "left soft key", 105: "right soft key",
    119: "Final question", 121: "Visit website", 122: "en", 123: "Quit this game?",
    124: "Get more games", 125: "Find more great games in your phone's games menu.",
    126: "Quiz\nVersion %U", 127: HELP_PLAY, 128: HELP_LIFELINES, 129: HELP_SCORING,
    130: "Resume", 131: "Play",
    132: "Anna: Surely %U!", 133: "Ben: I think %U.",
    134: "Chloe: I'd say %U.", 135: "Anna: Maybe %U?",
    136: "Ben: Possibly %U.", 137: "Chloe: %U, I guess?",
    141: "More questions", 142: "Choose a pack", 145: "Demo", 146: "Connecting...",
    147: "Quit game", 148: "Play", 149: "High scores", 150: "Options", 151: "Help",
    152: "Sound", 153: "About", 154: "Exit", 155: "Menu", 156: "Enable sound?",
    157: "Sound: On", 158: "Sound: Off", 159: "Music: On", 160: "Music: Off",
    161: "Yes", 162: "No", 163: "Easy", 164: "Medium", 165: "Hard",
    167: "Find more great games in your phone's games menu.", 168: "Get more games",
    169: "About", 170: "Level",
    174: "ABC", 175: "DEF", 176: "GHI", 177: "JKL", 178: "MNO", 179: "PQRS", 180: "TUV",
    181: "WXYZ", 182: "0", 183: "Quiz", 184: "English edition",
    187: "Upload profile", 188: "Send this profile to the server?", 189: "Download complete",
    191: "Profiles", 192: "Empty", 193: "Choose a profile", 194: "Enter your name",
    195: "Question packs", 196: "Resume game?", 197: "No packs",
    198: "No extra question packs are installed yet.", 199: "View statistics",
    200: "Upload profile", 201: "Download profiles", 202: "Reset statistics",
    203: "Are you sure?", 204: "This profile has no name yet. Play with it to give it a name.",
    206: "Standard questions", 207: "Games played", 208: "Games won", 209: "Total winnings",
    211: "Best score", 212: "Money lost", 213: "Best average time", 214: "Average winnings",
    216: "Best streak", 217: "Online", 218: "Phone a friend", 219: "Submit score",
    220: "Top scores", 221: "Cancel", 222: "Calling Anna...", 223: "Calling Ben...",
    224: "Calling Chloe...", 225: "Anna, science teacher", 226: "Ben, history buff",
    227: "Chloe, world traveller", 228: "second", 229: "seconds",
    230: "Would you like to play the full game?", 231: "Of course", 232: "Absolutely",
    233: "Already selected",
    234: "This pack is already selected. Choosing it again clears your saved game.",
    235: "15", 236: "5", 237: "10", 238: "15",
    246: "Try the first five levels for free. Buy the full game to play for the top prize.",
    247: "Buy full game",
    248: "The demo ends here. Buy the full game to play all 15 levels and win the top prize!",
    249: "Buy", 250: "Play", 251: "Back", 252: "Back",
}
for i, m in enumerate(MONEY):
    S[48 + i] = "%U" + format(m, ",")
    S[64 + i] = str(m)


def lang(overrides):
    table = {**S, **overrides}
    out = struct.pack(">i", 253)
    for i in range(253):
        out += utf(table.get(i, "-"))
    return out


# ---------------------------------------------------------------- questions
# (question, correct answer, decoy kept by 50:50, wrong, wrong); levels 0 (easiest) .. 14
LEVELS = [
    [("How many legs does a spider have?", "8", "6", "10", "4"),
     ("What colour do you get by mixing blue and yellow?", "Green", "Purple", "Orange", "Brown"),
     ("How many days are in a week?", "Seven", "Five", "Ten", "Six"),
     ("What is 5 + 7?", "12", "11", "13", "10"),
     ("Which farm animal says 'moo'?", "Cow", "Sheep", "Horse", "Duck"),
     ("What is frozen water called?", "Ice", "Steam", "Fog", "Sand")],
    [("Which planet do we live on?", "Earth", "Mars", "Venus", "Jupiter"),
     ("What is the opposite of 'hot'?", "Cold", "Warm", "Wet", "Loud"),
     ("How many sides does a triangle have?", "Three", "Four", "Five", "Six"),
     ("Which yellow fruit is long and curved?", "Banana", "Lemon", "Cherry", "Grape"),
     ("What sweet food do bees make?", "Honey", "Jam", "Sugar", "Syrup"),
     ("How many months are in a year?", "12", "10", "11", "13")],
    [("What is 9 x 3?", "27", "24", "29", "36"),
     ("Which is the largest ocean on Earth?", "Pacific", "Atlantic", "Indian", "Arctic"),
     ("Which gas do plants use to make their food?", "Carbon dioxide", "Oxygen", "Helium",
      "Hydrogen"),
     ("Which is the largest mammal?", "Blue whale", "Elephant", "Giraffe", "Hippo"),
     ("What is the plural of 'mouse'?", "Mice", "Mouses", "Meese", "Mousen"),
     ("How many minutes are in an hour?", "60", "100", "30", "50")],
    [("What is the capital city of France?", "Paris", "Lyon", "Marseille", "Nice"),
     ("Which planet is known as the Red Planet?", "Mars", "Venus", "Saturn", "Mercury"),
     ("What is 100 divided by 4?", "25", "20", "40", "24"),
     ("Which word means the same as 'happy'?", "Glad", "Sad", "Angry", "Tired"),
     ("How many continents are there?", "Seven", "Six", "Five", "Eight"),
     ("What is a baby frog called?", "Tadpole", "Calf", "Kitten", "Duckling")],
    [("At sea level, water boils at how many degrees Celsius?", "100", "212", "90", "120"),
     ("Which is the longest river in South America?", "Amazon", "Orinoco", "Parana",
      "Magdalena"),
     ("How many sides does a hexagon have?", "Six", "Eight", "Five", "Seven"),
     ("Which metal is liquid at room temperature?", "Mercury", "Lead", "Iron", "Tin"),
     ("What is the square root of 81?", "9", "8", "7", "11"),
     ("Which bird is a well-known symbol of peace?", "Dove", "Eagle", "Crow", "Owl")],
    [("What is the chemical symbol for gold?", "Au", "Ag", "Go", "Gd"),
     ("What is the capital of Australia?", "Canberra", "Sydney", "Melbourne", "Perth"),
     ("How many bones are in the adult human body?", "206", "212", "198", "250"),
     ("Which planet is best known for its bright rings?", "Saturn", "Jupiter", "Neptune",
      "Mars"),
     ("What is 15% of 200?", "30", "15", "20", "35"),
     ("What do we call a person who writes poems?", "Poet", "Novelist", "Painter", "Sculptor")],
    [("What is the hardest natural substance?", "Diamond", "Quartz", "Granite", "Marble"),
     ("In which country is the city of Kyoto?", "Japan", "China", "Korea", "Vietnam"),
     ("Water freezes at how many degrees Fahrenheit?", "32", "0", "100", "212"),
     ("What is the largest organ of the human body?", "Skin", "Liver", "Brain", "Lungs"),
     ("How many degrees are in a right angle?", "90", "180", "45", "60"),
     ("What is the past tense of 'swim'?", "Swam", "Swum", "Swimmed", "Swimming")],
    [("Which gas makes up most of Earth's air?", "Nitrogen", "Oxygen", "Argon",
      "Carbon dioxide"),
     ("What is the capital of Canada?", "Ottawa", "Toronto", "Vancouver", "Montreal"),
     ("What is 12 squared?", "144", "124", "132", "154"),
     ("Which of these animals is a marsupial?", "Kangaroo", "Otter", "Beaver", "Badger"),
     ("Which planet is closest to the Sun?", "Mercury", "Venus", "Mars", "Earth"),
     ("A word that sounds like another but means something else is a...", "Homophone",
      "Synonym", "Antonym", "Acronym")],
    [("What is the smallest prime number?", "2", "1", "3", "0"),
     ("Which is the largest desert in Africa?", "Sahara", "Kalahari", "Namib", "Gobi"),
     ("What is the chemical symbol for sodium?", "Na", "So", "Sd", "S"),
     ("How many hearts does an octopus have?", "Three", "One", "Two", "Eight"),
     ("On which continent is Mount Kilimanjaro?", "Africa", "Asia", "South America",
      "Europe"),
     ("Who described the three laws of motion?", "Newton", "Galileo", "Einstein", "Kepler")],
    [("Light travels about how many km per second?", "300,000", "30,000", "3,000,000",
      "150,000"),
     ("What is the capital of Turkey?", "Ankara", "Istanbul", "Izmir", "Antalya"),
     ("Which element has the atomic number 1?", "Hydrogen", "Helium", "Oxygen", "Lithium"),
     ("What do the angles of a triangle add up to?", "180 degrees", "360 degrees",
      "90 degrees", "270 degrees"),
     ("Which is the longest bone in the human body?", "Femur", "Tibia", "Humerus", "Fibula"),
     ("What is a group of lions called?", "Pride", "Pack", "Herd", "Flock")],
    [("Which planet has the shortest day?", "Jupiter", "Saturn", "Earth", "Mars"),
     ("What is the capital of New Zealand?", "Wellington", "Auckland", "Christchurch",
      "Hamilton"),
     ("What is 7! (7 factorial)?", "5040", "720", "40320", "2520"),
     ("Which blood cells mainly fight infection?", "White cells", "Red cells", "Platelets",
      "Nerve cells"),
     ("Which language has the most native speakers?", "Mandarin", "English", "Spanish",
      "Hindi"),
     ("Which is the largest moon of Saturn?", "Titan", "Rhea", "Enceladus", "Mimas")],
    [("What is the chemical symbol for tungsten?", "W", "Tu", "Tn", "Wf"),
     ("What is the capital of Mongolia?", "Ulaanbaatar", "Astana", "Bishkek", "Tashkent"),
     ("How many sides does a dodecagon have?", "12", "10", "20", "11"),
     ("Which part of a cell is called its powerhouse?", "Mitochondrion", "Nucleus",
      "Ribosome", "Vacuole"),
     ("What does the prefix 'hemi' mean?", "Half", "Blood", "Double", "Many"),
     ("Which is the smallest planet in our solar system?", "Mercury", "Mars", "Venus",
      "Uranus")],
    [("In what year did people first land on the Moon?", "1969", "1972", "1965", "1959"),
     ("What is the largest lake in Africa by area?", "Lake Victoria", "Lake Tanganyika",
      "Lake Malawi", "Lake Chad"),
     ("What is the most common element in the universe?", "Hydrogen", "Helium", "Oxygen",
      "Carbon"),
     ("What is the binary number 1010 in decimal?", "10", "12", "8", "5"),
     ("Which scale measures the hardness of minerals?", "Mohs", "Richter", "Beaufort",
      "Kelvin"),
     ("Which animal has the longest pregnancy?", "Elephant", "Blue whale", "Giraffe",
      "Rhino")],
    [("What is the capital of Kazakhstan?", "Astana", "Almaty", "Tashkent", "Bishkek"),
     ("Which of these is a perfect number?", "28", "24", "12", "36"),
     ("Which planet spins on its side?", "Uranus", "Neptune", "Saturn", "Venus"),
     ("What is the longest river in Europe?", "Volga", "Danube", "Rhine", "Dnieper"),
     ("Animals most active at dawn and dusk are called...", "Crepuscular", "Nocturnal",
      "Diurnal", "Migratory"),
     ("How many edges does a cube have?", "12", "8", "6", "24")],
    [("Which element has the chemical symbol Sb?", "Antimony", "Tin", "Strontium", "Sulfur"),
     ("What is the deepest known point in the oceans?", "Challenger Deep", "Horizon Deep",
      "Milwaukee Deep", "Litke Deep"),
     ("How many prime numbers are less than 20?", "8", "9", "7", "10"),
     ("What is the word for a fear of spiders?", "Arachnophobia", "Acrophobia",
      "Agoraphobia", "Claustrophobia"),
     ("Which is the only mammal capable of true flight?", "Bat", "Flying squirrel",
      "Sugar glider", "Colugo"),
     ("What is the smallest country in the world by area?", "Vatican City", "Monaco",
      "San Marino", "Liechtenstein")],
]
# Fastest finger: the four answers are stored in the correct order.
FASTEST = [
    ("Order these planets from nearest the Sun", "Mercury", "Venus", "Earth", "Mars"),
    ("Order these fractions from smallest to largest", "1/8", "1/4", "1/2", "3/4"),
    ("Order these months from earliest in the year", "March", "June", "August", "November"),
    ("Order these animals from smallest to largest", "Ant", "Mouse", "Cat", "Horse"),
    ("Order these units from shortest to longest", "Millimetre", "Centimetre", "Metre",
     "Kilometre"),
    ("Order these from shortest to longest", "Second", "Minute", "Hour", "Day"),
]


def check(q, answers):
    assert len(q) <= 70 and all(len(a) <= 16 for a in answers), (q, answers)


def question_file(level, rows):
    out = struct.pack(">i", len(rows))
    for n, (q, right, decoy, *wrong) in enumerate(rows):
        pos = (n * 3 + level) % 4          # spreads the correct answer over A..D
        answers = [decoy] + wrong
        answers = answers[n % 3:] + answers[:n % 3]   # and the decoy over the others
        answers.insert(pos, right)
        check(q, answers)
        out += utf(q) + b"".join(utf(a) for a in answers)
        out += bytes([pos, answers.index(decoy)])
    return out


def fastest_file(rows):
    out = struct.pack(">i", len(rows))
    for q, *answers in rows:
        check(q, answers)
        out += utf(q) + b"".join(utf(a) for a in answers)
    return out


# ---------------------------------------------------------------- images, sprites, sounds
PALETTE = [(200, 60, 60), (60, 160, 70), (60, 90, 200), (210, 170, 40), (150, 70, 170),
           (40, 160, 170), (220, 120, 40), (120, 120, 120), (230, 230, 230), (90, 50, 20),
           (170, 200, 60), (240, 100, 160)]
IMAGES = [("bg.png", 128, 140), ("endscreen.png", 128, 140), ("splash_glu_strip.png", 128, 30),
          ("logo.png", 96, 40), ("brand0.png", 96, 48), ("bar.png", 16, 60), ("demo.png", 96, 30),
          ("65587.bin", 90, 10), ("65580.bin", 12, 8), ("65590.bin", 8, 8)]
SPRITES = [("arrow", 2, 8, 5), ("label_panel", 2, 24, 8), ("menu", 2, 8, 8),
           ("confirm", 2, 8, 8), ("back", 2, 8, 8), ("ellipse", 2, 6, 6),
           ("numbers", 10, 4, 6), ("timer", 9, 10, 10), ("yes", 2, 20, 10), ("no", 2, 20, 10),
           ("tick", 1, 20, 10), ("lifeline0", 3, 12, 8), ("lifeline1", 3, 12, 8),
           ("lifeline2", 3, 12, 8), ("banner", 6, 128, 15), ("cheque", 1, 100, 50),
           ("cheque_numbers", 11, 6, 8), ("pen", 1, 10, 16), ("spark", 12, 4, 4)]


def main():
    os.makedirs(OUT, exist_ok=True)
    write("lang.dat", lang({}))
    write("lang_uk.dat", lang({122: "uk", 47: "\u00a3", 184: "UK edition"}))
    write("multi.dat", struct.pack(">i", 2) + b"".join(
        utf(s) for s in ["English (US)", "English (UK)", "lang.dat", "lang_uk.dat"]))
    for level, rows in enumerate(LEVELS):
        write("q%d.bin" % level, question_file(level, rows))
    write("ff.bin", fastest_file(FASTEST))
    for k, (name, w, h) in enumerate(IMAGES):
        write(name, png(w, h, [PALETTE[k % len(PALETTE)]]))
    # glyph table: spacing, space width, line height, baseline from bottom, no glyphs
    write("65591.bin", bytes([1, 8, LINE_HEIGHT, 3, 0]) + utf(""))
    for i in range(9):
        write("%d.bin" % i, midi(60 + 2 * i))
    for k, (name, frames, cw, ch) in enumerate(SPRITES):
        write(name + ".png", png(frames * cw, ch,
                                 [PALETTE[(k + f) % len(PALETTE)] for f in range(frames)]))
        body = bytes([frames, cw, ch]) + b"".join(bytes([f, 0]) for f in range(frames))
        write(name + ".sprite", body + bytes([0, 0, cw, ch]))


if __name__ == "__main__":
    main()
